package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;

import java.util.ArrayList;

public class InferenceTablePersistence extends InferenceTable implements Constants, Constants.InferenceIntents {

	public InferenceTablePersistence(Context context, String tag) {
		super(context, tag);
	}

	public boolean isEnabled(Cursor cursor) {        
		// The cursor must be positioned on a row. Only a stored value of exactly 1 counts as
		// enabled.
		return 1 == cursor.getInt(cursor.getColumnIndex(InferenceTable.ENABLED));
	}
	public boolean isSuggested(Cursor cursor){        
		return 1 == cursor.getInt(cursor.getColumnIndex(InferenceTable.SUGGESTED));
	}

	/**
	 * disableRule will disable the rule identified by the key, optionally
	 * in the Mode Manager database as well
	 * @param key : key for the Inferred rule, this is set in the OOB loader
	 */
	public void disableRule(String key, boolean disableRuleinModeManager) {
		Log.i(TAG,"Disabling rule " + key);
		String whereClause = InferenceTable.KEY + " = ?";
		ContentValues values = new ContentValues();
		values.put(InferenceTable.ENABLED, 0);
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.update(InferenceTable.CONTENT_URI,values,whereClause,new String[] {key});
		// The debug entry is written whether or not the Mode Manager is also updated; the flag is
		// recorded in it.
		DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, 
				null, key, Debug.IM_TO_MM, Debug.IM_MSG_DISABLE_RULE, 
				Boolean.toString(disableRuleinModeManager), PACKAGE, PACKAGE);
		if (disableRuleinModeManager)
			disableRuleInModeManager(key);
	}
	/*
	 * Disable in Mode Manager database as well
	 */
	private void disableRuleInModeManager(String inferenceKey){
		// The Mode Manager rule table uses its own column names, Key and Ena, with the same
		// inference key as the match value.
		String whereClause = "Key = ?";
		ContentValues values = new ContentValues();
		values.put("Ena", 0);
		mContext.getContentResolver().update(MM_CONTENT_URI_RULE, values, whereClause, new String[] {inferenceKey});
	}
	/**
	 * enableRule will enable the rule identified by the key, optionally
	 * in the Mode Manager database as well
	 * @param key : key for the Inferred rule
	 */
	public void enableRule(String key, boolean enableRuleinModeManager) {
		Log.i(TAG,"Enabling rule " + key);
		String whereClause = InferenceTable.KEY + " = ?";
		ContentValues values = new ContentValues();
		values.put(InferenceTable.ENABLED, 1);
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.update(InferenceTable.CONTENT_URI,values,whereClause,new String[] {key});
		// Unlike disableRule, enabling writes no debug viewer entry.
		if (enableRuleinModeManager)
			enableRuleInModeManager(key);
	}
	/*
	 * Enable in Mode Manager database as well
	 */
	private void enableRuleInModeManager(String inferenceKey){
		String whereClause = "Key = ?";
		ContentValues values = new ContentValues();
		values.put("Ena", 1);
		mContext.getContentResolver().update(MM_CONTENT_URI_RULE, values, whereClause, new String[] {inferenceKey});
	}
	/**
	 * checks if  the rule is enabled
	 * @param key : key identifies the rule
	 * @return true if the rule is enabled
	 */
	public boolean isEnabled(String key){
		String whereClause = InferenceTable.ENABLED + " = 1 AND "+InferenceTable.KEY + " = ?";
		ContentResolver contentResolver = mContext.getContentResolver();
		String[] projection = {InferenceTable.ID, InferenceTable.ENABLED};
		Cursor imCursor = null;
		boolean returnValue = false;
		try {
			imCursor = contentResolver.query(InferenceTable.CONTENT_URI, projection, whereClause, new String[] {key}, null);
			if (imCursor != null) {
				// Exactly one enabled row must match. Zero rows, duplicate keys, a null cursor or
				// an exception all give false.
				if (imCursor.getCount() == 1) {
					Log.i(TAG,"Record Enabled");
					returnValue = true;
				} else {
					returnValue =false;
					Log.e(TAG,"Record disabled " + imCursor.getCount());						
				}
			} else {
				returnValue = false;
				Log.e(TAG,"Unable to fetch cursor");
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception in isEnabled() " + e.getMessage());
		} finally {
			if (imCursor != null && !imCursor.isClosed())
				imCursor.close();
		}
		return returnValue;

	}
	/**
	 * checks if  the rule is suggested
	 * @param key : key identifies the rule
	 * @return true if the rule is suggested
	 */
	public boolean isSuggested(String key){
		String whereClause = InferenceTable.SUGGESTED + " = 1 AND "+InferenceTable.KEY + " = ?";
		ContentResolver contentResolver = mContext.getContentResolver();
		String[] projection = {InferenceTable.ID, InferenceTable.SUGGESTED};
		Cursor imCursor = contentResolver.query(InferenceTable.CONTENT_URI, projection , whereClause, new String[] {key}, null);
		if (imCursor != null) {
			// As with isEnabled, only a single matching suggested row counts. Any other count
			// returns false.
			if (imCursor.getCount() == 1) {
				imCursor.close();
				Log.i(TAG,"Record Suggested");
				return true;
			} else {
				Log.e(TAG,"Seeing more than 1 record or 0 record " + imCursor.getCount());
			}
		}else {
			Log.e(TAG,"Unable to fetch cursor");
		}
		if (imCursor != null)
			imCursor.close();
		return false;
	} 
	/**
	 * gets the cursor given the inference key
	 * 
	 * @param inferenceKey : Inference key for the rule
	 * @return the Cursor
	 */
	public Cursor getCursor(String inferenceKey) {
		String whereClause = InferenceTable.KEY + " = ?";
		Cursor imCursor = null;
		try {
			imCursor = mContext.getContentResolver().query(InferenceTable.CONTENT_URI, 
					InferenceTable.getAllColumns(), whereClause, new String[] {inferenceKey}, null);
			if (imCursor != null) {
				// The caller gets either null or a cursor already moved to its single row. The
				// caller owns that cursor and must close it.
				if (imCursor.getCount() == 1) {
					imCursor.moveToFirst();
				} else {
					Log.e(TAG,"No row exists for " + inferenceKey 
							+ " in IM database "+imCursor.getCount());
					imCursor.close();
					imCursor = null;
				}
			} else {
				Log.e(TAG,"Error in fetching rows from IM ");
			}
		} catch (Exception e) {
			// On an exception any partly opened cursor is closed, so callers only need to handle
			// null.
			if (imCursor != null)
				imCursor.close();
			imCursor = null;
			Log.e(TAG,"Exception while updating Inference Count " + e.getMessage());
		}
		return imCursor;
	}
	/*
	 * Disable all its parents.
	 * @param imCursor Cursor representing a single inference rule in the Inference Table
	 */
	public void disableAncestors(Cursor imCursor) {
		String inferenceKey = imCursor.getString(imCursor.getColumnIndex(KEY));
		int back_pointer = imCursor.getInt(imCursor.getColumnIndex(BACK_POINTER));
		Log.i(TAG,"Disabling ancestors for rule " + inferenceKey + " backpointer " + back_pointer);
		// Walks up the BACK_POINTER chain one row per pass, with -1 marking the top of the chain.
		// The rule under imCursor itself is never disabled. For a chain C -> B -> A, where A's
		// back pointer is -1, starting from C disables B only; A, the first rule, and C stay as
		// they are.
		while (NO_BACK_POINTER != back_pointer) { 
			String[] projection = { InferenceTable.ID, InferenceTable.BACK_POINTER, InferenceTable.ENABLED, InferenceTable.KEY };
			Cursor cRowToDisable = null;
			/*
			 * Next entry to be disabled
			 */
			String whereClause = InferenceTable.ID+ " =  ? ";
			String selectionArgs[] = {Integer.toString(back_pointer)};
			try {
				cRowToDisable = mContext.getContentResolver().query(InferenceTable.CONTENT_URI,
						projection, whereClause, selectionArgs, null);
				if (cRowToDisable != null){
					if (cRowToDisable.getCount() == 1){
						/*
						 * disable the rule
						 */
						cRowToDisable.moveToFirst();
						// The parent's own back pointer becomes the next id to visit. A -1 here
						// both ends the loop and spares the current row from being disabled.
						back_pointer = cRowToDisable.getInt(cRowToDisable.getColumnIndex(InferenceTable.BACK_POINTER));
						selectionArgs[0] = Integer.toString(back_pointer);
						if (back_pointer != NO_BACK_POINTER){
							String disableKey = cRowToDisable.getString(cRowToDisable.getColumnIndex(InferenceTable.KEY));
							// Passing true also disables the rule in the Mode Manager, so both
							// databases stay in step for every ancestor.
							disableRule(disableKey, true);
						}else {
							Log.i (TAG,"First RTI.  Not disabling");
						}
					} else {
						// A missing or duplicated ancestor id stops the walk, leaving any rows
						// above it untouched.
						Log.e(TAG,"No records found in disableAncestors "+cRowToDisable.getCount());
						break;
					}
				} else {
					Log.w(TAG,"Cursor null in disableAncestors");
					break;
				}
			} catch (Exception e) {
				Log.e(TAG,"Exception in fetching rows for disabling");
				break;
			}
			finally {
				if (cRowToDisable != null && !cRowToDisable.isClosed())
					cRowToDisable.close();
			}
		}
	}
	/**
	 * process Suggestion Logic for the rule, sets the suggestion,current_count
	 * and threshold_count
	 * @param imCursor: Cursor positioned on the inference rule
	 */
	public ContentValues processSuggestionLogic(Cursor imCursor) {
		// The cursor must already be positioned on a row, for example by getCursor. This method
		// only computes new values and never writes them to the table.
		int currentCount = imCursor.getInt(imCursor.getColumnIndex(InferenceTable.CURRENT_COUNT));
		int threshold = imCursor.getInt(imCursor.getColumnIndex(InferenceTable.THRESHOLD_COUNT));
		int suggested = imCursor.getInt(imCursor.getColumnIndex(InferenceTable.SUGGESTED));
		int repeat = 0;
		Log.i(TAG,"processSuggestionLogic : " + "currentCount = "+currentCount
				+", threshold = "+threshold);
		ContentValues values = new ContentValues();
		values.put(InferenceTable.CURRENT_COUNT, currentCount);
		values.put(InferenceTable.THRESHOLD_COUNT, threshold);
		values.put(InferenceTable.SUGGESTED, suggested);
		values = isCountLogicOk(values);
		// The time check runs only once the count logic has marked the rule as suggested.
		if (values.getAsInteger(InferenceTable.SUGGESTED) == 1) {
			values = isTimeLogicOk(values);
		}
		// This logs the values as read from the cursor, before isCountLogicOk updated them. Repeat
		// is always 0 here.
		String s = "CurrentCount=" + currentCount + "; ThresholdCount=" + threshold + "; Repeat=" + repeat + "; Suggested=" + suggested;
		DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, 
				null, null, Debug.IM_TO_IM, Debug.IM_MSG_INTERNAL, 
				s, PACKAGE, PACKAGE);
		return values;
	}
	/**
	 * Increments the current count up to the threshold and marks the rule
	 * as suggested once the threshold is reached
	 * @param vals : values holding current count, threshold count and suggested flag
	 * @return the updated values
	 */
	private ContentValues isCountLogicOk(ContentValues vals) {
		if (vals != null) {
			int threshold = vals.getAsInteger(InferenceTable.THRESHOLD_COUNT);
			int currentCount = vals.getAsInteger(InferenceTable.CURRENT_COUNT);
			// The count only grows while it is below the threshold, so it is capped at the
			// threshold. With threshold 3: a count of 2 becomes 3 and the rule is suggested; a
			// count of 3 stays 3. With threshold 0 and count 0 there is no increment, but 0 >= 0
			// still marks the rule suggested.
			if (currentCount <threshold) {
				currentCount++;
			}
			// SUGGESTED is only ever set to 1 here, never cleared. A rule already suggested stays
			// suggested.
			if (currentCount >= threshold) {
				vals.put(InferenceTable.SUGGESTED, 1);
			}
			vals.put(InferenceTable.CURRENT_COUNT, currentCount);
		} else {
			Log.e(TAG,"Didnt expect a null argument isCountLogicOk");
		}
		return vals;
	}
	/**
	 * Returns the values unchanged
	 * @param contentvalues
	 * @return the same values
	 */
	private ContentValues isTimeLogicOk(ContentValues contentvalues) {
		return contentvalues;
	}
	/**
	 * @param keyList - Keys of the rules that need to be deleted, along with their descendants.
	 * @return true if at least one rule was deleted, false otherwise.
	 */
	public boolean deleteInferenceRule(ArrayList<String> keyList ){		
		boolean result = false;

		for (String inferenceKey: keyList) {
			Cursor inferenceRuleCursor = getCursor(inferenceKey);

			try {
				if (inferenceRuleCursor != null) {
					if (inferenceRuleCursor.moveToFirst()) {
						ContentResolver contentResolver = mContext.getContentResolver();
						int _id = inferenceRuleCursor.getInt(inferenceRuleCursor.getColumnIndexOrThrow(InferenceTable.ID));

						// Get the _ids of the rules from bottom to top
						DeleteIds idsToRule = fetchDeleteIds(_id);
						// A null result means no row points back to this one. Either way this
						// inference row and its linked rule row are deleted too.
						if (idsToRule == null){
							idsToRule = new DeleteIds();
						}
						// The id is quoted as a string literal in the where clause and passed
						// with no selection args.
						String whereClause = InferenceTable.ID + " = '" + _id + "'";

						idsToRule.infTableId.append(idsToRule.infTableId.length() == 0 ? whereClause : " OR " + whereClause);

						long fkRuleId = inferenceRuleCursor.getLong( inferenceRuleCursor.getColumnIndexOrThrow(InferenceTable.FKRULE_ID));
						whereClause = InferenceTable.ID + " = '" + fkRuleId + "'";
 
						// Add the condition with the OR clause as we need to delete multiple records, if required.
						idsToRule.ruleTableId.append(  	idsToRule.ruleTableId.length() == 0 ? whereClause : " OR " + whereClause );

						// Delete Inference Data from the Infer table
						int noOfRowsDeleted = contentResolver.delete(InferenceTable.CONTENT_URI, idsToRule.infTableId.toString(), null);
						Log.i(TAG,"Inference Rule deletion state = " + (noOfRowsDeleted > 0) + "\n whereClause=" + idsToRule.infTableId.toString());

						// Delete Rules Data from the rule table.
						noOfRowsDeleted = contentResolver.delete(Schema.RULE_TABLE_CONTENT_URI, idsToRule.ruleTableId.toString(), null);
						Log.i(TAG,"Rule Table deletion state = " + (noOfRowsDeleted > 0) + "\n whereClause=" + idsToRule.ruleTableId.toString());
						
						// This is set whenever the rule was found, even if either delete removed 0
						// rows.
						result = true;
					}
				}
			} catch (Exception e) {
				// A failure on one key is logged, and the loop carries on with the remaining keys.
				Log.e(TAG, "Exception in deleteInferenceRule" +e.getMessage());
				e.printStackTrace();
			} finally {
				if (inferenceRuleCursor != null)
					inferenceRuleCursor.close();
			}
		}
		return result;
	}
	
	
	/**
	 *  Inner class used to store the id values of the Rule & Inference rules that needs to be deleted.
	 *
	 */
	private class DeleteIds {
		StringBuilder infTableId;
		StringBuilder ruleTableId;
		
		public DeleteIds(){
			infTableId = new StringBuilder();
			ruleTableId = new StringBuilder();
		}
	}
	
	/**
	 * fetchDeleteIds will get the ids recursively from the bottom of the tree.
	 */
	private DeleteIds fetchDeleteIds(int id){

		Log.i(TAG, "fetchDeleteIds for ID=" + id);
		DeleteIds idsToRule = null;
		// Get the InferenceTable Content Resolver
		ContentResolver contentResolver = mContext.getContentResolver();

		// This selects the direct children of id, meaning rows whose BACK_POINTER is id.
		String whereClause = InferenceTable.BACK_POINTER + " = '" + id + "'";
		String projection[] = new String[] { InferenceTable.ID, InferenceTable.FKRULE_ID };

		// Pass the where clause & Get the cursor
		Cursor cursor = contentResolver.query(InferenceTable.CONTENT_URI, projection, whereClause, null, null);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do{
					int _id = cursor.getInt ( cursor.getColumnIndexOrThrow(InferenceTable.ID) );
					int fkRuleId = cursor.getInt( cursor.getColumnIndexOrThrow(InferenceTable.FKRULE_ID));
					
					// Once is done get the children recursively, this way it will fetch from lowest to highest in the hierarchy.
					DeleteIds childIds = fetchDeleteIds( _id);
					
					if (idsToRule == null)
						idsToRule = new DeleteIds();
					// Keep the branches of the earlier children as well.
					if (childIds != null) {
						idsToRule.infTableId.append( idsToRule.infTableId.length() == 0 ? childIds.infTableId.toString() : " OR " + childIds.infTableId);
						idsToRule.ruleTableId.append( idsToRule.ruleTableId.length() == 0 ? childIds.ruleTableId.toString() : " OR " + childIds.ruleTableId);
					}
					
					// Create where clause to delete a infer rule node.
					whereClause = InferenceTable.ID + " = '" + _id + "'";
	
					// Add the condition with the OR clause as we need to delete multiple records, if required.
					idsToRule.infTableId.append( idsToRule.infTableId.length() == 0 ? whereClause : " OR " + whereClause );
	
					// Create where clause to delete a linked Rules Node.
					whereClause = InferenceTable.ID + " = '" + fkRuleId + "'";
						
					// Add the condition with the OR clause as we need to delete multiple records, if required.
					idsToRule.ruleTableId.append( idsToRule.ruleTableId.length() == 0 ? whereClause : " OR " + whereClause);
					
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in fetchDeleteIds");
			e.printStackTrace();
		} finally {
			if ( cursor != null)
				cursor.close();
		}
		
		// This returns null when no row has id as its back pointer, or when the query fails before
		// any row is read.
		return idsToRule;
	}
}
