/*
 * Disables the inferred rule whose key comes in the RULE_ID extra, then broadcasts a rebuild
 * request to the condition builder so the change takes effect.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;

public class DisableRuleHandler extends InferenceHandler {

    DisableRuleHandler(Context appContext, Intent incomingIntent, String logPrefix) {
        super(appContext, incomingIntent, logPrefix);
    }

    /* When the disble rule intent is received, we get the rule key and disable it. */
    @Override
    boolean handleIntent() {
        boolean returnValue = true;
        Log.i(TAG, "Handling Disable Rule " + mIncomingIntent.toURI());

        String keyToDisable = getInferredKey();
        // A missing or empty key disables nothing; it only logs and records a Missing key debug
        // entry, and the method still returns true.
        if (keyToDisable != null && keyToDisable.length() != 0) {
            InferenceTablePersistence inferenceTable = new InferenceTablePersistence(mContext, TAG);
            inferenceTable.disableRule(keyToDisable, true);
            // Sent after the update so the rebuild sees the rule as disabled.
            triggerConditionBuilder();
        } else {
            String errString = "DisableRuleHandler: Missing key info in the incoming intent";
            Log.e(TAG, errString);
            // The package arguments come from a different Constants class, named in full, not from
            // the ruleinferer Constants.
            DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null, null, Debug.IM_TO_IM,
                    Debug.IM_MSG_KEY_MISSING, mIncomingIntent.toURI(), com.motorola.contextual.smartrules.Constants.PACKAGE,
                    com.motorola.contextual.smartrules.Constants.PACKAGE);
        }
        
        return returnValue;
    }
}
