/*
 * Reacts to two broadcast actions by having OutboundSms start observing the SMS provider; other
 * actions do nothing beyond logging.
 */
package com.motorola.contextual.smartrules.inferencemanager.smslistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants;

/**
 * This class handles the action broadcasted
 * When these actions are broadcasted, content observer for SMS DB is registered here
 */
public class IntentReceiver extends BroadcastReceiver implements Constants.InferenceConstants {

    private static final String TAG = "InferenceManager";

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        // Empty rather than null, so a null intent falls through silently instead of reaching the
        // null-action error.
        String action = "";
        if (intent != null){
            action = intent.getAction();
        }
        Log.i(TAG, "In onReceive to handle " + action);

        if (action != null) {
            if (action.equals(VSM_INIT_COMPLETE)
                    || action.equals(REGISTER_SMS_OBSERVER)) {
                // A repeat registration only logs a warning; the first one also hands this tag to
                // OutboundSms for its logging.
                OutboundSms.registerContentObserverForSmsDB(ctx, TAG);
            }
        } else {
            Log.e(TAG, "action null");
        }
    }
}
