package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends {@link InferenceHandler} and handles the rules import complete intent.
 */
public class RulesImportedIntentHandler extends InferenceHandler {

	RulesImportedIntentHandler(Context context, Intent incomingIntent, String tag) {
		super(context, incomingIntent, tag);
	}

	/**
	 * Receives and handles the rules import complete intent.
	 * 
	 * @return {@link boolean;} always true
	 */
	@Override
	protected boolean handleIntent() {

		Log.i(TAG, "Handling Rules import complete " + mIncomingIntent.toString());
		
		HashMap<String,ArrayList<String>> ruleKeySourceMap;
		ArrayList<String> ruleKeyInfo = null;
		ArrayList<String> ruleSourceInfo = null;
		ArrayList<String> ruleResultInfo = null;

		//Get key info from extras
		Serializable ruleData = mIncomingIntent.getSerializableExtra(EXTRA_RULES_IMPORTED_INFO);
		// The extra is expected to be a HashMap of three parallel lists keyed by rule key, rule
		// source and status.
		if(ruleData != null){
			ruleKeySourceMap = (HashMap<String,ArrayList<String>>) ruleData;
			Iterator<Map.Entry<String,ArrayList<String>>> i = ruleKeySourceMap.entrySet().iterator();

			while(i.hasNext()){
				Map.Entry<String,ArrayList<String>> entry = i.next();

				if(entry.getKey().equals(EXTRA_RULES_IMPORTED_KEY)){
					ruleKeyInfo = entry.getValue();
				}
				else if(entry.getKey().equals(EXTRA_RULES_IMPORTED_SOURCE)){
					ruleSourceInfo = entry.getValue();
				}
				else if(entry.getKey().equals(EXTRA_RULES_IMPORTED_RESULT)){
					ruleResultInfo = entry.getValue();
				}
			}
			// Data is handled only when all three lists were found, and entries with other keys
			// are ignored.
			if(ruleKeyInfo != null && ruleSourceInfo != null && ruleResultInfo != null)	{
				handleData(ruleKeyInfo, ruleSourceInfo, ruleResultInfo);
			}
			else{
				Log.e(TAG, "Incomplete extras in Rules imported intent");
			}
		}
		else{
			Log.e(TAG, "Extra info missing in Rules imported intent");
		}
		// This returns true even when extras are missing, so callers never see a failure from this
		// handler.
		return true;
	}

	/**
	 * Handles the incoming data of action manager's rule import completed intent.
	 * 
	 * @param ruleKeyInfo the rule keys of rules messed with
	 * @param ruleSourceInfo the source of the rules messed with 
	 * @param ruleResultInfo the result rules messed with
	 */
	private void handleData(ArrayList <String> ruleKeyInfo, ArrayList <String> ruleSourceInfo, 
			ArrayList <String> ruleResultInfo) {

		boolean isRTIpresent = false;
		boolean isRTSpresent = false;

		// The loop runs by the size of the source list, so the key and result lists must be at
		// least as long.
		for(int i = 0; i < ruleSourceInfo.size(); i++){

			String key = ruleKeyInfo.get(i);
			String source = ruleSourceInfo.get(i);
			Boolean result = Boolean.parseBoolean(ruleResultInfo.get(i));

			DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG, Boolean.toString(result), key, Debug.IM_TO_IM,  Debug.IM_MSG_RULES_IMPORTED , source, PACKAGE, PACKAGE);

			// Source "2" marks rules to import and source "3" marks suggested rules, and any other
			// source is only logged to the debug viewer.
			if(source.equals(Integer.toString(RuleTableSource.INFERRED))){
				handleRulesToImport(key, result);
				isRTIpresent = true;
			}
			else if(source.equals("3")){
				isRTSpresent = true;
			}
		}
		// The condition builder is triggered once after the loop, not once per imported rule.
		if(isRTIpresent){
			triggerConditionBuilder();
		}
		if(isRTSpresent){
			Log.i(TAG, "Number of suggested rules in system " + getSuggestedRuleCount());
		}
	}

	/**
	 * Enables the rule in the IMdb if it is already linked to a rule and the result is false,
	 * otherwise creates or completes its IMdb record.
	 * 
	 * @param key the rule key
	 * @param result the import result for the rule
	 */
	private void handleRulesToImport(String key, Boolean result) {

		Cursor uniqueCheck = null;
		int backPointer = InferenceTable.NO_BACK_POINTER;
		InferenceTablePersistence inferenceTable = new InferenceTablePersistence(mContext, TAG);

		try{
			//get contents of key
			uniqueCheck = inferenceTable.getCursor(key);
			
			// The rule is only re-enabled when its record is already linked to a rule (FkRule_id
			// not -1) and the import result is false. Otherwise the record is synced from the
			// rules database with no back pointer.
			if(uniqueCheck != null && !(uniqueCheck.getInt(uniqueCheck.getColumnIndex("FkRule_id")) == -1) && !result){
				//enable the rule
				inferenceTable.enableRule(key, true);	
			}
			else{
				Log.i(TAG, "Creating or completing record for " + key + " in IMdb");
				InferenceUtils.syncIMDbWithMMDb(mContext, key, backPointer);
			}
		}
		catch(Exception e){

			// Exceptions are only logged, so one failing rule does not stop the rest of the list.
			Log.i(TAG, "Exception in handleRTIImport " + e.getMessage());
			e.printStackTrace();
		}
		finally{
			if(uniqueCheck != null && !uniqueCheck.isClosed()){
				uniqueCheck.close();
			}
		}
	}

	/**
	 * Find and return the count of the rules in MM that are suggested by Inference Engine
	 * @return int; Count of the suggested rules
	 */
	private int getSuggestedRuleCount(){

		int getSuggestedRuleCount = 0;
		String RULE_PROJECTION[] = new String[] {"_id"};
		Cursor c = null;

		try {
			// This counts rules whose Flags is 's' and whose Source is '3'.
			c = mContext.getContentResolver().query(MM_CONTENT_URI_RULE, RULE_PROJECTION, 
					"Flags = 's' AND Source = '3'", null, null);

			if (c != null){
				c.moveToFirst();
				// getCount does not depend on the cursor position, so moveToFirst does not affect
				// the result.
				getSuggestedRuleCount = c.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get Suggested rule count " + e.getMessage());
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()){
				c.close();
			}
		}
		Log.i(TAG, "Suggested rule count "+getSuggestedRuleCount);
		return getSuggestedRuleCount;
	}
}
