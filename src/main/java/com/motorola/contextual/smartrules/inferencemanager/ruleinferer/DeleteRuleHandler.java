/*
 * Deletes inference rows and next-content rows whose keys arrive as two optional string-list
 * extras of the delete-rule intent. Each list is checked on its own, so either may be missing or
 * empty without blocking the other.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class DeleteRuleHandler extends InferenceHandler {

    DeleteRuleHandler(Context appContext, Intent incomingIntent, String logPrefix) {
        super(appContext, incomingIntent, logPrefix);
    }

    @Override
    boolean handleIntent() {

        ArrayList<String> ruleKeyList = mIncomingIntent.getStringArrayListExtra(EXTRA_DELETE_RULE_INFERENCE);
        if (ruleKeyList != null && ruleKeyList.size() > 0) {
            // delete Inference
            InferenceTablePersistence imPersistence = new InferenceTablePersistence(mContext, TAG);
            // Removes the inference table rows for all keys in the list in one call.
            imPersistence.deleteInferenceRule(ruleKeyList);
        }

        ruleKeyList = mIncomingIntent.getStringArrayListExtra(EXTRA_DELETE_RULE_NEXT_CONTENT);
        if(ruleKeyList != null && ruleKeyList.size() > 0) {
            NextTablePersistence imPersistence = new NextTablePersistence(mContext, TAG);
            imPersistence.deleteNextContent(mContext, ruleKeyList);
        }
        
        // Returns false in every path, whether or not anything was deleted.
        return false;
    }
}
