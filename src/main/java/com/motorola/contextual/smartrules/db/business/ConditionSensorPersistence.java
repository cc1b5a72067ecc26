package com.motorola.contextual.smartrules.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.util.Util;

import java.util.ArrayList;

/**
 * <code><pre>
 * CLASS:
 *  extend ConditionSensorTable to handle its persistence into the database
 *
 * RESPONSIBILITIES:
 *  Fetch, Store, Update and Delete Condition Sensor Tuples/Objects
 *
 * USAGE:
 *  See each method.
 *
 * </pre></code>
 */
public class ConditionSensorPersistence extends ConditionSensorTable implements Constants, DbSyntax {

	static private final String TAG = ConditionSensorPersistence.class.getSimpleName();
	
	/**
	 * Fetches a list of ConditionSensor by looking for Conditions Sensor whose 
	 * FkCondition_id is set to the parentFKey passed.
	 * 
	 * @param context
	 * @param parentFKey
	 * @return a ConditionSensorList, or null if nothing could be fetched
	 */
	@SuppressWarnings("unchecked")
	public <E extends ConditionSensor> ConditionSensorList<ConditionSensor> fetch(Context context, long parentFKey) {
		
		ConditionSensorList<ConditionSensor> conditionSensorList = null;
		ArrayList<ConditionSensorTuple> tupleList;
		
		// The key is quoted as text, so the match on FkCondition_id relies on the database
		// comparing it against the numeric column.
		String whereClause = "FkCondition_id = '" + parentFKey + "'" ;
		tupleList = fetchList(context, whereClause);
		// An empty result still yields an empty list; null is returned only when fetchList returns
		// null.
		if (null != tupleList) {
			conditionSensorList = new ConditionSensorList<ConditionSensor>();
			for (ConditionSensorTuple conditionSensorTuple: tupleList) {
				conditionSensorList.add(new ConditionSensor(conditionSensorTuple));
			}
		}
		
		return conditionSensorList;
	}

	/**
	 * Inserts one record into ConditionSensor table
	 * @param _context
	 * @param ConditionSensorTuple
	 */
	static public void insertConditionSensor(Context _context, ConditionSensorTuple conditionSensorTuple) {		
		// Failures are logged and swallowed, so callers cannot tell whether the row was inserted.
		try{
			_context.getContentResolver().insert(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI,
					(new ConditionSensorTable()).toContentValues(conditionSensorTuple));		
		} catch(Exception e) {
			Log.e(TAG, "Insert to Condition Sensor Table failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes records from ConditionSensor table
	 * @param _context
	 * @param whereClause
	 */
	static public void deleteConditionSensor(Context _context, String whereClause) {		
		try{
			_context.getContentResolver().delete(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, whereClause, null);
		} catch(Exception e) {
			Log.e(TAG, "Delete from Condition Sensor Table failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes records from ConditionSensor table
	 * @param context The context to query the database
	 * @param parentFKey the parent rule fkey
	 * @param conditionStatePubKey the public key of the condition state
	 * 
	 */
	static public void deleteConditionSensor(Context context, long parentFKey, String conditionStatePubKey) {
		// The state key is put into the SQL text as is, so a quote inside it changes the query.
		String whereClause = "FkRule_id = " + parentFKey + " AND " + 
			"StatePubKey = '" 
			+ conditionStatePubKey + "'";
		
		Cursor condCursor = context.getContentResolver().query(Schema.CONDITION_TABLE_CONTENT_URI,
				new String[]{"_id"}, whereClause, null, null);
		if(null == condCursor) {
			Log.e(TAG, "deleteConditionSensor: Null condCursor");
			return;
		}
		
		try {
			// Only the first matching condition has its sensors deleted; any further matches are
			// left alone.
			if(condCursor.moveToFirst()) {
				int colIndex = condCursor.getColumnIndexOrThrow("_id"); //this can throw an IllegalArgumentException 
				Long condId = condCursor.getLong(colIndex);
				
				whereClause = "FkCondition_id = " + condId;
				deleteConditionSensor(context, whereClause);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if (null != condCursor) {
				condCursor.close();
			}
		}
	}
	
	/**
	 * Gets the ConditionSensor cursor
	 * @param _context
	 * @param conditionKey whose sensors to return
	 */
	static public Cursor getConditionSensorCursor(Context _context, long conditionKey) {
		Cursor cursor = null;
		
		if(null != _context) {
			try{
				String tableSelection = "FkCondition_id = '" + 
				conditionKey + "'";
				cursor = _context.getContentResolver().query(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, null, tableSelection, null, null);
			} catch(Exception e) {
				Log.e(TAG, "Query failed for Condition Sensor Table");			
			}
		} else {
			Log.e(TAG, "context is null");
		}
		return cursor;
	}

	/**
	 * Gets the ConditionSensor cursor
	 * @param context
	 * @param whereClause
	 * @param columns
	 * @return the cursor, or null if the where clause is empty or the query failed
	 */
	public static Cursor getConditionSensorCursor(Context context,
			String whereClause, String[] columns) {
		Cursor cursor = null;
		// An empty where clause returns null rather than querying every row.
		if(!Util.isNull(whereClause)) {
			if(null != context) {
				try{
					cursor = context.getContentResolver().query(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI,
							columns, whereClause, null, null);
				} catch(Exception e) {
					Log.e(TAG, "Query failed for Condition Sensor Table");			
				}
			} else {
				Log.e(TAG, "context is null");
			}
		}
		return cursor;
	}

	/**
	 * Updates the missed call sensor strings from the GB format to the ICS format
	 * @param context
	 */
	public static void updateGBMissedCallSensorRelatedStrings(Context context) {
		Log.i(TAG, "ConditionSensorPersistence.updateGBMissedCallSensorRelatedStrings enter");

		// The ICS form is the GB form plus '#', so the plain form is also a prefix of ICS values;
		// rows already converted are left out of the selection below.
		final String MISSED_CALL_VIRTUAL_SENSOR_STRING     = "com.motorola.contextual.MissedCall";
		final String MISSED_CALL_VIRTUAL_SENSOR_STRING_ICS = "com.motorola.contextual.MissedCall#";

		final String USERSEEN_CONDITION_GB  = "#Intent;action=com.motorola.missedcall.userseen;end";
		// The ICS forms insert '.*' so that extra intent fields may come before 'end' or
		// 'S.incoming_number'; replace() is literal, so the text is copied in as written.
		final String USERSEEN_CONDITION_ICS = "#Intent;action=com.motorola.missedcall.userseen;.*end";

		final String MISSED_CALL_INTENT_STRING_GB  = "#Intent;action=com.motorola.dummy.MissedCall;S.incoming_number=(.*";
		final String MISSED_CALL_INTENT_STRING_ICS = "#Intent;action=com.motorola.dummy.MissedCall;.*S.incoming_number=(.*";

		String whereClause;
		Cursor condCursor = null;

		// sensors whose VSMInstance starts with the missed call sensor string
		String[] columns = (new String[]{"_id", "StateVSensor", 
				"VSMInstance", "CSensorName"
		});

		// Matches every row whose VSMInstance starts with the GB sensor string, but not rows
		// already in ICS form.
		whereClause = "VSMInstance" + 
		" LIKE " + 
		"'" + MISSED_CALL_VIRTUAL_SENSOR_STRING + "%" + "'" +
		" AND VSMInstance NOT LIKE '" + MISSED_CALL_VIRTUAL_SENSOR_STRING_ICS + "%'";

		condCursor = getConditionSensorCursor(context, whereClause, columns);
		if(null == condCursor) {
			Log.e(TAG, "Null Cursor in updateGBMissedCallSensorRelatedStrings");
			return;
		}
		
		try {

			if(condCursor.moveToFirst()) {
				int stateVSensorColumnIndex;
				int idColumnIndex;
				int vsmInstanceColumnIndex;
				int cSensorNameColumnIndex;

				String vSensor;
				String vsmSensorInstance;
				String cSensorName;

				do {
					idColumnIndex = condCursor.getColumnIndexOrThrow("_id");
					stateVSensorColumnIndex = condCursor.getColumnIndexOrThrow("StateVSensor");
					vsmInstanceColumnIndex  =  condCursor.getColumnIndexOrThrow("VSMInstance");
					cSensorNameColumnIndex = condCursor.getColumnIndexOrThrow("CSensorName");
					vSensor = condCursor.getString(stateVSensorColumnIndex);
					long id = condCursor.getLong(idColumnIndex);
					vsmSensorInstance = condCursor.getString(vsmInstanceColumnIndex);
					cSensorName = condCursor.getString(cSensorNameColumnIndex);

					Log.i(TAG, "Before Update=\n" + vSensor);

					// The two intent patterns are rewritten before the sensor name, so those
					// replacements see the text still unchanged by the name swap.
					vSensor = vSensor.replace(USERSEEN_CONDITION_GB, USERSEEN_CONDITION_ICS);
					vSensor = vSensor.replace(MISSED_CALL_INTENT_STRING_GB, MISSED_CALL_INTENT_STRING_ICS);
					// Example: "com.motorola.contextual.MissedCall" becomes
					// "com.motorola.contextual.MissedCall#".
					vSensor = vSensor.replace(MISSED_CALL_VIRTUAL_SENSOR_STRING, MISSED_CALL_VIRTUAL_SENSOR_STRING_ICS);

					Log.i(TAG, "After Update=\n" + vSensor);

					// A null VSMInstance or CSensorName throws NullPointerException here, which
					// the IllegalArgumentException catch does not handle.
					vsmSensorInstance = vsmSensorInstance.replace(MISSED_CALL_VIRTUAL_SENSOR_STRING, MISSED_CALL_VIRTUAL_SENSOR_STRING_ICS);
					cSensorName = cSensorName.replace(MISSED_CALL_VIRTUAL_SENSOR_STRING, MISSED_CALL_VIRTUAL_SENSOR_STRING_ICS);

					Log.i(TAG, "After vsmSensorInstance :" + vsmSensorInstance + " cSensorName :" + cSensorName);

					ContentValues values = new ContentValues();
					values.put("StateVSensor", vSensor);
					values.put("CSensorName", cSensorName);
					values.put("VSMInstance", vsmSensorInstance);	

					whereClause = "_id = " + id;
					int retVal = context.getContentResolver().update(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI,
							values, whereClause, null);
					// A zero count is only logged, and the loop moves on to the next row.
					if (0 == retVal) {
						Log.w(TAG, "updateGBMissedCallSensorRelatedStrings update failed!");
					}

				} while (condCursor.moveToNext());

			} else {
				Log.i(TAG, "No Missed call sensor present");
			}

		} catch(IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException in updateGBMissedCallSensorRelatedStrings");
			e.printStackTrace();
		}finally {
			if(null != condCursor) {
				condCursor.close();
			}
		}	
	}

}
