package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;
import com.motorola.contextual.smartrules.inferencemanager.db.NextTable;

/**
 * Handles the clear-data action by removing every row from the inference table and the next table.
 */
public class InferenceSetupRequestHandler extends InferenceHandler {

    InferenceSetupRequestHandler(Context appContext, Intent incomingIntent, String logPrefix) {
        super(appContext, incomingIntent, logPrefix);
    }

    /*
     * Clears all inference and next content data.
     */
    @Override
    boolean handleIntent() {
        boolean ret = true;
        Log.i(TAG, "Handling initial setup " + mIncomingIntent.toString());

        ContentResolver r = mContext.getContentResolver();

        // A null selection deletes all rows. The two deletes are separate, so if one fails the
        // other's rows may stay.
        r.delete(InferenceTable.CONTENT_URI, null, null);
        r.delete(NextTable.CONTENT_URI, null, null);
        return ret;
    }
}
