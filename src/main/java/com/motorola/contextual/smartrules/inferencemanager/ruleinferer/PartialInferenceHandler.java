package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;

/**
 * Extends {@link InferenceHandler} and handles partial inference.
 */
public class PartialInferenceHandler extends InferenceHandler implements Constants{

	PartialInferenceHandler(Context context, Intent incomingIntent, String tag) {
		super(context, incomingIntent, tag);	
	}

	/**
	 * Receives and handles the partial inference intent.
	 * 
	 * @return {@link boolean;} true, if successful
	 */
	@Override
	protected boolean handleIntent() {
		Log.i(TAG, "Handling partial inference " + mIncomingIntent.toUri(0));
		boolean returnValue = true;
		
		//Get key info from incoming intent
		String incomingKey = getInferredKey();
		// An empty key is treated the same as a missing one, so no lookup is attempted.
		if(incomingKey != null && incomingKey.length() != 0){
			returnValue = processPartialInferenceComplete(incomingKey);
		}
		else{
			String errString = "Missing key info in the incoming intent";
			Log.e(TAG, errString);
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Processes the partial inference complete intent.
	 * 
	 * @param incomingKey the inferred key
	 * @return boolean result, true if successful
	 */
	private boolean processPartialInferenceComplete(String incomingKey){
		Cursor imCursor = null;
		boolean returnValue = true;
		InferenceTablePersistence inferenceTable = new InferenceTablePersistence(mContext, TAG);
		try{			
			imCursor = inferenceTable.getCursor(incomingKey);
			if(imCursor != null){
				// A disabled record is not an error: nothing is inserted, but the method still
				// reports success.
				if(inferenceTable.isEnabled(imCursor)){
					String nextKey = imCursor.getString(imCursor.getColumnIndex("next_key"));
					if(nextKey != null && nextKey.length() != 0){
						// The new record's back_pointer is set to this record's _id, which links
						// the chain of steps backwards.
						insertNextRule(nextKey, imCursor.getInt(imCursor.getColumnIndex("_id")));
					}
					else{
						Log.e(TAG, "Missed nextKey in xml?");
						returnValue = false;
					}	
				}
				else{
					Log.w(TAG, "Step Inference disabled");
				}
			}
			else{
				Log.e(TAG, "Unable to find details in IMdb");
				returnValue = false;
			}
		}
		catch(Exception e){
			String errString = "Error in handling partial inference intent "+ e.getMessage();
			Log.e(TAG, errString);
			returnValue = false;
			// Failures are also written to the debug viewer under the incoming key so they can be
			// traced outside the log.
			DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, null, incomingKey, Debug.IM_TO_IM, Debug.IM_MSG_INTERNAL_EXCEPTION, errString, PACKAGE, PACKAGE);

		}
		finally{
			// The cursor is closed on every path, including after an exception.
			if(imCursor != null && !imCursor.isClosed())
				imCursor.close();
		}
		return returnValue;
	}

	/**
	 * Generates the next rule key from nextKey and inserts a record for it in the IMdb,
	 * pointing back to the record of the inferred rule.
	 * 
	 */
	private void insertNextRule(String nextKey, int backPointer){
		String nextRuleKey = generateNextRuleFromNextKey(nextKey);

		ContentValues contentValues = new ContentValues();
		// The new record starts unlinked (FkRule_id -1), with no next key, zero counts and enabled
		// set to 0.
		contentValues.put("FkRule_id", -1);
		contentValues.put("key", nextRuleKey);
		// next_key is stored as -1 here, whereas a null or empty next_key is treated as missing
		// when it is read.
		contentValues.put("next_key", -1);
		contentValues.put("back_pointer", backPointer);
		contentValues.put("current_count", 0);
		contentValues.put("threshold_count", 0);
		contentValues.put("repeat", 0);
		contentValues.put("suggested", 0);
		contentValues.put("enabled", 0);
		contentValues.put("time_stamps", 0);
		contentValues.put("prob_period", 0);
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.insert(InferenceTable.CONTENT_URI, contentValues);
		Log.i(TAG, "Operation complete for " + nextKey + ".Inserted " + nextRuleKey);
	}
}
