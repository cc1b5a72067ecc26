package com.motorola.contextual.smartrules.conditionbuilder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.contextual.smartrules.Constants;

/**
 * Starts the {@link ConditionBuilderService} when it is asked to
 * (com.motorola.rules.launch.conditionbuilder) and, as during power up, when the virtual sensor
 * manager has initialized (its INIT_COMPLETE).
 */
public class ConditionBuilderReceiver extends BroadcastReceiver implements Constants {

    private static final String VSM_INIT_COMPLETE = "com.motorola.contextual.virtualsensor.manager.INIT_COMPLETE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ConditionBuilderService.class);
        // All extras of the broadcast are passed to the service unchanged.
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        if (VSM_INIT_COMPLETE.equals(intent.getAction())) {
            // Set after the copy, so it overrides any IS_DURING_POWERUP the broadcast carried.
            // Other actions carry only what their extras hold.
            serviceIntent.putExtra(IS_DURING_POWERUP, true);
        }
        context.startService(serviceIntent);
    }
}
