/*
 * Starts InferenceService with the received intent's action and any extras copied onto an explicit
 * service intent, so the processing happens in that service.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Forwards received intents, with their extras, to
 * {@link InferenceService} for processing.
 */
public class IntentReceiver extends BroadcastReceiver implements Constants.InferenceConstants{
    public static final String TAG = "InferenceManager";

    @Override
    public void onReceive(Context context, Intent rtoIntent) {
	    
	    // Re-route the incoming intent to InferenceService
	    String incomingAction = rtoIntent.getAction();
        Intent startInfereceService = new Intent(context, InferenceService.class);
        startInfereceService.setAction(incomingAction);
        Bundle parametersFromRToInfer = rtoIntent.getExtras();
        if (parametersFromRToInfer != null) {
            startInfereceService.putExtras(parametersFromRToInfer);
        }
        ComponentName compName = context.startService(startInfereceService);
        // startService returns null when the service cannot be found; the intent is then dropped
        // after logging.
        if(compName == null) {
            Log.e(TAG, "Unable to start " + startInfereceService.toString());
        }
    }
}
