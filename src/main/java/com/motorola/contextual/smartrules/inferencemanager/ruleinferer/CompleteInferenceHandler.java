package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;

import java.io.File;

/**
 * Handles an inference-complete intent: updates the rule's row in the inference table, disables it
 * or its ancestors as needed, asks the condition builder to rebuild and, once the rule qualifies,
 * hands the next rule to the rules importer.
 */
public class CompleteInferenceHandler extends InferenceHandler implements Constants {

    CompleteInferenceHandler(Context appContext, Intent incomingIntent, String logPrefix) {
        super(appContext, incomingIntent, logPrefix);
    }

    /*
     * Follow what needs to be done for incoming intent of type inference complete
     * - Update db with this send status and set flags for re-calibration and invoking condition builder 
     * - Generate next rule and pass it to the rules importer 
     * - trigger condition builder
     */
    @Override
    protected boolean handleIntent() {
        boolean returnValue = false;
        Log.i(TAG,"Handling complete inference " + mIncomingIntent.toURI());

        String incomingKey = getInferredKey();

        // A null or empty RULE_ID extra never reaches the database; it is only logged and recorded
        // in the debug viewer.
        if(incomingKey != null && incomingKey.length() != 0) {
            returnValue = processCompleteInference(incomingKey);
        } else {
            String errString = "Missing key info in the incoming intent";
            Log.e(TAG, errString);
            returnValue = false;
            DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null, null,
                    Debug.IM_TO_IM, Debug.IM_MSG_KEY_MISSING, mIncomingIntent.toURI(), PACKAGE, PACKAGE);
        }

        return returnValue;
    }

    /**
     * This is the place where we check four things: 
     * 
     * 1. Has an equivalent rule already suggested in the past? 
     * 2. Is this rule disabled by user? 
     * 3. Check repeat value 
     * 4. If all the above pass, we get the next record key and use it to generate rule to pass to the rules importer
     * 
     */
    private boolean processCompleteInference(String incomingKey) {
        // Stays true when canSuggest refuses the rule, so a rule that is skipped still counts as
        // handled.
        boolean returnValue = true;
        Cursor imCursor = null;
        InferenceTablePersistence inferenceTable = new InferenceTablePersistence(mContext, TAG);

        try {
            imCursor = inferenceTable.getCursor(incomingKey);

            // canSuggest has already rejected a null cursor, so every column read below has a
            // record to read from.
            if (canSuggest(imCursor, inferenceTable, incomingKey)) {
                ContentValues values = inferenceTable.processSuggestionLogic(imCursor);
                // The repeat column is read from the cursor as it was before the update below, so
                // the update does not change it.
                int repeat = imCursor.getInt(imCursor.getColumnIndex("repeat"));
                boolean suggest = values.getAsInteger("suggested") == 1 ? true : false;
                String nextKey = imCursor.getString(imCursor.getColumnIndex("next_key"));

                // A suggested rule that may repeat has its count and suggested flag reset so it
                // can qualify again. Because the reset clears "suggested" in values but not in the
                // local flag, the rule is still imported below.
                if (suggest && repeat == 1) {
                    // Suggested and also repeatable
                    values = reCalibrate(values);
                }

                // Without a next key nothing can be generated, so the base row is left unchanged
                // and the call reports failure.
                if (nextKey == null || nextKey.length() == 0) {
                    Log.e(TAG, "Missed nextKey in xml?");
                    returnValue = false;
                } else {
                    // UPDATE Base rule before we import the suggestion.
                    String whereClause = "key = ?";
                    // The row is updated before the rule is disabled and the next rule is
                    // imported, so later lookups by key see the new counts.
                    mContext.getContentResolver().update(InferenceTable.CONTENT_URI, values, whereClause,
                            new String[] { incomingKey });

                    // disable us if we are not to be used again
                    if (    imCursor.getInt(imCursor.getColumnIndex("back_pointer")) != InferenceTable.NO_BACK_POINTER
                        || (suggest && repeat == 0  ) ) {

                    	// We will disable
                        inferenceTable.disableRule(
                            imCursor.getString(imCursor.getColumnIndex("key")),
                            true);
                    }

                    // disable ancestors
                    inferenceTable.disableAncestors(imCursor);

                    // told condbuilder to rebuild after all this is done
                    triggerConditionBuilder();

                    // Stays empty when the threshold is not met, so the final log line shows no
                    // inserted key.
                    String insertedRuleKey = "";

                    if (suggest) {
                        // generate and pass to the rules importer
                        insertedRuleKey = generateNextRuleFromNextKey(nextKey);
                        DebugTable.writeToDebugViewer(mContext, Direction.OUT, Debug.TAG, null, incomingKey,
                                Debug.IM_TO_RI, Debug.IM_MSG_CRITERIA_MET, nextKey
                                        + File.separator + insertedRuleKey, PACKAGE, PACKAGE);
                    } else {
                        // Suggest threshold not reached
                        Log.i(TAG, "Rule not mature enough to be suggested");
                        DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null,
                                incomingKey, Debug.IM_TO_IM, Debug.IM_MSG_CRITERIA_NOT_MET,
                                nextKey, PACKAGE, PACKAGE);
                    }

                    Log.i(TAG, "Complete Inference job completed. Inserted " + insertedRuleKey);
                    returnValue = true;
                }
            }
        } catch (Exception e) {
            String errString = "Error in handling complete inference processing " + e.getMessage();
            Log.e(TAG, errString);
            DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null, incomingKey,
                    Debug.IM_TO_IM, Debug.IM_MSG_INTERNAL_EXCEPTION,
                    errString, PACKAGE, PACKAGE);
            returnValue = false;
        } finally {
            if (null != imCursor && !imCursor.isClosed()) {
                imCursor.close();
            }
        }

        return returnValue;
    }

    /**
     * checks for
     * 
     * 1. Is it suggested in past? 
     * 2. If it is suggested in past was the repeatable flag 0? 
     * 3. Is it enabled?
     * 
     */
    private boolean canSuggest(Cursor imCursor, InferenceTablePersistence inferenceTable, String incomingKey) {
        boolean canSuggest = false;

        if (imCursor != null) {
            // Check if rule is suggested in the past
            boolean suggestedInPast = inferenceTable.isSuggested(imCursor);
            boolean enabled = inferenceTable.isEnabled(imCursor);
            int repeat = imCursor.getInt(imCursor.getColumnIndex("repeat"));

            Log.i(TAG, "suggestedInPast:" + suggestedInPast + ", enabled:" + enabled + ", repeat:" + repeat);

            if (suggestedInPast || !enabled) {
                // disabled by the user earlier or the same rule is suggested in the past
                if (repeat == 0) {
                       inferenceTable.disableRule(incomingKey, true);

                       triggerConditionBuilder();
                   }
            } else {
                canSuggest = true;
            }
        } else {
            Log.e(TAG, "No record exists in IM Db");
        }

        return canSuggest;
    }

    /**
     * Changes the values passed in and returns that same object.
     */
    private ContentValues reCalibrate(ContentValues values) {
        values.put("current_count", 0);
        values.put("suggested", 0);
        return values;
    }
}
