/*
 * Validates and maintains derived virtual sensors, whose state comes from boolean logic over other
 * sensors named in "#sensor;name=...;end" tokens. isValidDerivedLogic checks syntax by collapsing
 * innermost parenthesised groups into numbered placeholders, checking each group with
 * validateMixedOperations and hasNullorInvalidParam. The other methods work on the virtual sensor
 * table through the content resolver. Each sub-sensor row keeps a dependentSensors list, filled by
 * updateDependentSensors, and derivedSensorValueUpdate follows that list to rebuild and
 * re-evaluate each dependent. On restart every stored derived sensor is rebuilt, and one with
 * incomplete data or missing sub-sensors is deleted instead.
 */
package com.motorola.contextual.virtualsensor.manager.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.ContentResolverWrapper;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;
import com.motorola.contextual.virtualsensor.manager.derived.DerivedSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DerivedVirtualSensorUtility implements Constants {

	private static final String TAG = DerivedVirtualSensorUtility.class.getSimpleName();


	public interface DerivedVirtualSensorErrorCode {
		public static final int ERROR_IN_DERIVED_LOGIC = -17;
		public static final int ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS = -13;
	}

    /**
     * This method creates the Derived Sensor object
     * @param  sensorName		Name of the Derived Sensor created
     * @param  initalState		Default clause value(Sensor State)
     * @param  clauseVal	    Clause String
     * @param  derivedLogic		Derived logic Strings
     * @param  sendValueUpdate  Flag value to decide whether to send sensor value updates
     */
	public static void createDerivedSensorAndEvaluate(String sensorName,
			String[] initalState, String[] clauseVal, String[] derivedLogic, boolean sendValueUpdate) {
		DerivedSensor derivedSensor = null;
		try {
			derivedSensor = new DerivedSensor(sensorName,
					initalState, clauseVal, derivedLogic);
			derivedSensor.evaluateRulesAndUpdateSensorState(sendValueUpdate);

		} catch (RemoteException e) {

			e.printStackTrace();
		}
		// derivedSensor stays null only when the constructor threw; a RemoteException from
		// evaluation leaves it set, so only failed construction is logged here.
		if (derivedSensor == null) {
			Log.e(TAG, "Derived Sensor creation failed");
		}

	}
    /**
     * This method validates the Derived logic portion of the input JSON data
     * @param  logic		Derived logic String
     */
	public static boolean isValidDerivedLogic(String logic) {
		boolean result = false;
		String input = logic;
		// Matches an innermost group, a '(' to ')' with no parentheses inside. Each outer pass
		// checks every such group and replaces it with a number and a space, so nesting is removed
		// from the inside out. For example, "((A AND B) OR C)" becomes "(0  OR C)" and then "1 ",
		// and that final text, now free of parentheses, gets one last check. A group failing its
		// check returns false at once.
		Pattern p = Pattern.compile("\\([^()]*\\)");
		int nodeID = 0;

		// A null logic is treated as valid
		if (input == null) {
			return true;
		}

		while (input != null) {
			// Parentheses that appear on only one side, or a ')' before the only '(' left, are
			// unmatched and the method returns false.
			if (input.contains("(") && input.contains(")")) { // Parantheses are present
				Matcher m = p.matcher(input);
				StringBuffer newRule = new StringBuffer();

				while (m.find()) {
					String group = m.group();
					if (group != null) {
						if (validateMixedOperations(group)) {
							m.appendReplacement(newRule, Integer.toString(nodeID) + " ");
							nodeID++;
						}
						else
							return result;
					}
				}
				m.appendTail(newRule);
				if (newRule.toString().equals(input)) { // No group left: unmatched parantheses
					break;
				}
				input = newRule.toString();
			} else if (!input.contains("(") && !input.contains(")")) { // No
				// Parantheses are present
				if (validateMixedOperations(input)) {
					result = true;
				}
				break;          
			} else { // Missing Parantheses
				Log.e(TAG, "Syntax Error in rule; Unmatched parantheses");
				break;
			}
		}

		return result;
	}

	private static boolean validateMixedOperations(String logic)
	{
		boolean result = true;
		// Rejects text that contains more than one of AND, OR and NOT, so "A AND B OR C" fails. A
		// mix is only accepted once parentheses have turned one part into a placeholder.
		if (logic.contains("AND") && (logic.contains("OR") || logic.contains("NOT"))) {
			result = false;
			Log.e(TAG, "Syntax Error in rule; Mixed Operations without paranthesis");
		} else if (logic.contains("OR") && (logic.contains("AND") || logic.contains("NOT"))) {
			result = false;
			Log.e(TAG, "Syntax Error in rule; Mixed Operations without paranthesis");
		} else if (logic.contains("NOT") && (logic.contains("AND") || logic.contains("OR"))) {
			result = false;
			Log.e(TAG, "Syntax Error in rule; Mixed Operations without paranthesis");
		} else if (hasNullorInvalidParam(logic)) {
			result = false;
			Log.e(TAG, "Syntax Error in rule; Null or Incorrect Number of parameters in rule");
		}

		return result;
	}
    /**
     * This method checks there are no null or invalid parameters in the Derived logic
     * @param  logic		Derived logic String
     */
	private static boolean hasNullorInvalidParam(String logic) {
		boolean result = true;
		// The sensor tokens are only used by the operator-free branches below.
		ArrayList<String> sensorList = DerivedVirtualSensorUtility.subSensorList(logic);

		if (logic.contains("AND") || logic.contains("OR") || logic.contains("NOT")) {
			String[] splitLogic = logic.replaceAll("[()]", "").split("(AND)|(OR)|(NOT)");
			// The text is split on the operator words after its parentheses are stripped. NOT
			// needs exactly two pieces with an empty left and a non-empty right, so "NOT X" passes
			// and "X NOT Y" fails.
			if (logic.contains("NOT")) { // NOT cannot have more than 1 parameter
				if ((splitLogic.length != 2) || (splitLogic[0].trim().length() > 0) || (splitLogic[1].trim().length() == 0)) {
					return result;
				}
			} else { // AND/OR cannot have null parameters
				// For AND and OR, every piece must be non-blank and not the word "null", so "AND
				// B" fails on its empty first piece and "A AND null" fails on the second.
				for (String str : splitLogic) {
					if (str != null) {
						String trimStr = str.trim();
						if (trimStr == null || trimStr.length() == 0 || trimStr.equals("null"))
							return result;
					}
				}
				return !result;
			}

		} else if (logic.contains("AND") || logic.contains("OR")) { // AND/OR cannot have null parameters
			return result;
		} else if ((sensorList != null && sensorList.size() > 1)) { // Single parameter validation. Accepts only '1' parameter
			return result;
		} else if ((sensorList == null) || (sensorList != null && sensorList.size() == 0)) { // Single parameter validation. NULL Cases
			// With no sensor tokens, more than one space-separated word is invalid, so a lone
			// placeholder such as "0 " passes.
			String splitLogic[] = logic.replaceAll("[()]", "").trim().split(" ");
			if (splitLogic.length > 1)
				return result;
		}
		return !result;
	}

    /**
     * This method returns list of Sub sensors in the Derived Sensor Logic
     * @param  input		Derived logic String
     */
	public static ArrayList<String> subSensorList(String input) {

		ArrayList<String> subSensorList = null;
		// Null or empty input gives null, while text without tokens gives an empty list; callers
		// check for both.
		if ((input == null) || (input.length() == 0)) {
			return subSensorList;
		}
		// This pattern stops each match at the first ";end", so several tokens are found
		// separately. For example, "#sensor;name=Battery;end AND #sensor;name=Wifi;end" yields
		// ["Battery", "Wifi"], each taken from after "name=" up to the next ';'.
		String patt = "#sensor;((?!;end).)*;end";
		Pattern p = Pattern.compile(patt);
		Matcher m = p.matcher(input);

		if (m == null) {
			return subSensorList;
		} else {
			subSensorList = new ArrayList<String>();
			while (m.find()) {
				String group = m.group();
				if (group == null) {
					continue;
				}
				String namePrefix = "name=";
				int nameOffset = group.indexOf(namePrefix) + namePrefix.length();
				String sensorName = group.substring(nameOffset,group.indexOf(';', nameOffset));
				subSensorList.add(sensorName);
			}
		}
		return subSensorList;
	}

	public static void createDerivedSensorOnVsmRestart(){
        Log.i(TAG, "loadVSensors Entry ");
                       
        ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();
                       
        Cursor cursor = null;

        try {
        	// Only rows whose updateMechanism is DERIVED are read, in _id order.
        	cursor = cr.query(VirtualSensorTable.CONTENT_URI, null, "updateMechanism=?" , new String[] {VirtualSensorManager.UpdateMechanism.DERIVED.name()}, "_id");
                               
        	if(cursor == null){
        		Log.e(TAG, " Cursor is null in createDerivedSensorOnVsmRestart");
        	}
        	else if (cursor.moveToFirst()) {
        		do {
        			String sensorName = cursor.getString(cursor.getColumnIndex("vsName"));
        			String sensorVal[] = Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("lastKnownValue")));
        			String clauseVal[] = Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("clauseVals")));
        			String[] derivedLogic =  Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("derivedLogic")));
        			
        			// A derived sensor is rebuilt, with value updates sent, only when its stored
        			// value, clauses and logic all parse and every sub-sensor still exists;
        			// otherwise its row is removed through deleteVSensor.
        			if(sensorVal != null && clauseVal != null && derivedLogic !=null && isSubSensorAvailable(derivedLogic)){
        				DerivedVirtualSensorUtility.createDerivedSensorAndEvaluate(sensorName, sensorVal, clauseVal,derivedLogic, true);
        			}else{
        			ContentResolverWrapper.getInstance().deleteVSensor(sensorName);
        			}
        		}while (cursor.moveToNext());
        	}
            
        } catch (Exception e) {
            // The try covers the whole loop, so an exception on one row stops the remaining rows;
            // the cursor is still closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        } 
        Log.i(TAG, "createDerivedSensorOnVsmRestart Exit ");

	}
	/**
	 * Returns false as soon as any sensor named in any logic string is missing, breaking out of
	 * both loops. An empty array, or logic with no sensor tokens, gives true.
	 */
	public static boolean isSubSensorAvailable(String[] derivedLogic){
		boolean subSensorsAvailable = true;
		List<String> subSensorList  = null;
		for(String logic : derivedLogic)
		{
			subSensorList = subSensorList(logic);
			if(subSensorList!=null && subSensorList.size() > 0)
			{
				for(String vsName : subSensorList){
				/*Check all the subsensors exists.*/
					if(!ContentResolverWrapper.getInstance().isSensorAvailable(vsName)){
						subSensorsAvailable = false;
					break;
					}
				}
				if(subSensorsAvailable == false){
					break;
				}
			}
		}
		
		return subSensorsAvailable;
	}

	public static void updateDependentSensors(List<String> dependentSensorList,String vsName){

        // The code appends one "?" per name, so three names give "vsName IN ( ?,?,? )" with the
        // names as arguments. Each row found gets vsName added to its dependent list, and names
        // with no row are skipped.
        StringBuilder dependentSensorString = new StringBuilder();
        String[] selectionArgs = new String[dependentSensorList.size()];
        dependentSensorString.append("( ");
        for(int i=0;i<dependentSensorList.size();i++){
        	String sensorName = dependentSensorList.get(i);
        	selectionArgs[i] = sensorName;
        	dependentSensorString.append("?");
        	if(i+1 < dependentSensorList.size()){
        		dependentSensorString.append(",");
        	}         	
        }
        dependentSensorString.append(" )");
		ContentResolver cr = VirtualSensorManager
				.getContext().getContentResolver();
		Cursor cursor = null;

		try {
			 cursor = cr.query(
					VirtualSensorTable.CONTENT_URI, null, "vsName" +" IN " + dependentSensorString.toString(), 

					selectionArgs, "_id");

			if (cursor != null && cursor.moveToFirst()) {
				do {
					String sensorName = cursor.getString(cursor
							.getColumnIndex("vsName"));
					
					addDependentSensor(sensorName,vsName);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Reads the sub-sensor's stored dependentSensors list, appends derivedSensorName if it is
	 * absent, and writes the list back. A stored list that parses to null starts from empty. A
	 * name already present causes no update, so repeated calls keep a single entry. The read goes
	 * through CONTENT_URI, while the write goes through CONTENT_URI_LOCAL.
	 */
	private static void addDependentSensor(String subSensorName,String derivedSensorName){
		ContentValues contentValue = new ContentValues();
		ContentResolver cr = VirtualSensorManager
				.getContext().getContentResolver();
		Cursor cursor = null;

		try {
			cursor = cr.query(VirtualSensorTable.CONTENT_URI,new String[] { "dependentSensors" },
					"vsName" + "=?",new String[] { subSensorName }, "_id");

			if (cursor != null && cursor.moveToFirst()) {

				String dependentSensors = cursor.getString(cursor
						.getColumnIndex("dependentSensors"));
				String[] dependentSensorArray = Utilities.stringToStringArray(dependentSensors);
				List<String> list;
				if (dependentSensorArray != null) {
					list = new ArrayList<String>(
							Arrays.asList(dependentSensorArray));
				} else {
					list = new ArrayList<String>();
				}
                if(!list.contains(derivedSensorName)){
                	
					list.add(derivedSensorName);
					dependentSensorArray = new String[list.size()];
					dependentSensorArray = list.toArray(dependentSensorArray);
					dependentSensors = Utilities.stringArrayToString(dependentSensorArray);
					contentValue.put("dependentSensors",
							dependentSensors);
                    cr.update(VirtualSensorTable.CONTENT_URI_LOCAL,
							contentValue, "vsName"
									+ "=?",
							new String[] { subSensorName });
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * Re-evaluates every derived sensor listed in the named sensor's dependentSensors column; a
	 * null column or a missing row means nothing is updated.
	 */
	public static void derivedSensorValueUpdate(String sensorName){
		
		
		ContentResolver cr = VirtualSensorManager
				.getContext().getContentResolver();
		Cursor cursor = null;

		try {
			cursor = cr.query(VirtualSensorTable.CONTENT_URI,new String[] { "dependentSensors" },
					"vsName" + "=?",new String[] { sensorName }, "_id");

			if (cursor != null && cursor.moveToFirst()) {

				String dependentSensors = cursor.getString(cursor
						.getColumnIndex("dependentSensors"));
				if(dependentSensors != null){
					String[] dependentSensorArray = Utilities.stringToStringArray(dependentSensors);
					for(String vsName :  dependentSensorArray){
						updateSensorValueForDerivedSensor(vsName);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	/**
	 * Uses the same rebuild-or-delete rule as createDerivedSensorOnVsmRestart, but passes
	 * sendValueUpdate as false where the restart path passes true.
	 */
	private static void updateSensorValueForDerivedSensor(String vsName){
		
		ContentResolver cr = VirtualSensorManager
				.getContext().getContentResolver();
		Cursor cursor = null;

		try {
			cursor = cr.query(VirtualSensorTable.CONTENT_URI, null,
					"vsName" + "=?", new String[] { vsName }, "_id");
			if (cursor != null && cursor.moveToFirst()) {
					String sensorName = cursor.getString(cursor.getColumnIndex("vsName"));
        			String sensorVal[] = Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("lastKnownValue")));
        			String clauseVal[] = Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("clauseVals")));
        			String[] derivedLogic =  Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("derivedLogic")));
        			if(sensorVal != null && clauseVal != null && derivedLogic !=null && isSubSensorAvailable(derivedLogic)){
        				createDerivedSensorAndEvaluate(sensorName, sensorVal, clauseVal,derivedLogic, false);
        			}else{
        			ContentResolverWrapper.getInstance().deleteVSensor(sensorName);
        			}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}
}
