/*
 * Reads and writes virtual sensor rows through the content resolver, with every query ordered by
 * _id, so when several rows share a name, the lowest _id is the one read. One eagerly created
 * instance is handed out by getInstance, and each call gets its resolver from
 * VirtualSensorManager.getContext(), so that context must exist before any call. Value writes pass
 * a lock check: lockVsensor stores an expiry time in lockTimeOut, isVSensorLocked compares it with
 * the clock, and both updateValue overloads write nothing while that time is still ahead.
 * updateVsmOnBootComplete drives the boot sequence: the database copy, removal of rows whose files
 * are gone, persistency resets, rule and derived sensor re-creation, and the init broadcasts.
 */
package com.motorola.contextual.virtualsensor.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.smartrules.util.Util;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;
import com.motorola.contextual.virtualsensor.manager.utils.DerivedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.RuleBasedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.Utilities;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ContentResolverWrapper implements Constants {

	
	private static final String TAG = ContentResolverWrapper.class.getSimpleName();
	/**
	 * Built when the class loads; the private constructor keeps this the only instance.
	 */
	private static  ContentResolverWrapper crWrapper = new  ContentResolverWrapper();

	private ContentResolverWrapper(){

	}

	public static ContentResolverWrapper getInstance() {
		return crWrapper;

	}


	/**
	 * Checks the availability of a sensor name in the Database
	 * @param vsName name of the sensor
	 * @return returns true if vsensor is available else returns false
	 */
	public boolean isSensorAvailable(String vsName) {
		boolean sensorExists = false;

		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();
		Cursor cursor = null;
		try {
			String selection = "vsName=?";
			String[] selectionArgs = new String[]{vsName};

			// Existence means only that the cursor has a first row. A null cursor or an exception
			// also leaves the result false, so a caller cannot tell a missing sensor from a failed
			// query.
			cursor = cr.query(VirtualSensorTable.CONTENT_URI,
					null,
					selection, 
					selectionArgs,
					"_id" );

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in isSensorAvailable()");
			}else if(cursor.moveToFirst()){
				sensorExists = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return sensorExists;

	}


	/**
	 * Builds the columns for a new rule-driven sensor: description repeats the name, version is
	 * fixed at "1.0", updateMechanism is RULES, and both persistency enums are stored by name().
	 * Columns such as lastKnownValue, initialValue and lockTimeOut are not set here.
	 */
	public ContentValues getDefaultContentValue(String vsName,VirtualSensorManager.Persistency vsPersistency,VirtualSensorManager.Persistency vsValuePersistency ){
		//build the default content values for a sensor
		ContentValues vsensorContentValue = new ContentValues();
		vsensorContentValue.put("vsName", vsName);
		vsensorContentValue.put("version","1.0");
		vsensorContentValue.put("vendor","Motorola");
		vsensorContentValue.put("description",vsName);
		vsensorContentValue.put("updateMechanism", VirtualSensorManager.UpdateMechanism.RULES.name());
		vsensorContentValue.put("persistentSensor",vsPersistency.name());
		vsensorContentValue.put("persistentValue",vsValuePersistency.name());
		return vsensorContentValue;
	}

	/**
	 * Returns the columns of the first row with this name, or null when no row matches, the cursor
	 * is null or the query throws.
	 */
	public ContentValues getContentValues(String vsName) {
		ContentValues vsensorContentValue = null;
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();
		Cursor cursor = null;
		try {
			String selection = "vsName=?";
			String[] selectionArgs = new String[]{vsName};

			cursor = cr.query(VirtualSensorTable.CONTENT_URI,
					null,
					selection, 
					selectionArgs,
					"_id" );

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in getContentValues()");
			}
			else{
					vsensorContentValue = getContentValuesFromCursor(cursor);
				
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return vsensorContentValue;
	}

	private ContentValues getContentValuesFromCursor(Cursor cursor){
		ContentValues vsensorContentValue = null;
		// Only the first row is copied. An empty cursor yields null rather than an empty set, and
		// every column is read with getString, so numeric columns such as lockTimeOut and
		// fileModifiedOn come back as text.
		if(cursor != null && cursor.moveToFirst()){
			vsensorContentValue = new ContentValues();
			vsensorContentValue.put("vsName", cursor.getString(cursor.getColumnIndex("vsName")));
			vsensorContentValue.put("version", cursor.getString(cursor.getColumnIndex("version")));
			vsensorContentValue.put("vendor", cursor.getString(cursor.getColumnIndex("vendor")));
			vsensorContentValue.put("description", cursor.getString(cursor.getColumnIndex("description")));
			vsensorContentValue.put("updateMechanism", cursor.getString(cursor.getColumnIndex("updateMechanism")));
			vsensorContentValue.put("persistentSensor", cursor.getString(cursor.getColumnIndex("persistentSensor")));
			vsensorContentValue.put("persistentValue", cursor.getString(cursor.getColumnIndex("persistentValue")));
			vsensorContentValue.put("accessPermission", cursor.getString(cursor.getColumnIndex("accessPermission")));
			vsensorContentValue.put("clauseVals", cursor.getString(cursor.getColumnIndex("clauseVals")));
			vsensorContentValue.put("derivedLogic", cursor.getString(cursor.getColumnIndex("derivedLogic")));
			vsensorContentValue.put("dependentSensors", cursor.getString(cursor.getColumnIndex("dependentSensors")));
			vsensorContentValue.put("fileModifiedOn", cursor.getString(cursor.getColumnIndex("fileModifiedOn")));
			vsensorContentValue.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
			vsensorContentValue.put("initialValue", cursor.getString(cursor.getColumnIndex("initialValue")));
			vsensorContentValue.put("lastKnownValue", cursor.getString(cursor.getColumnIndex("lastKnownValue")));
			vsensorContentValue.put("lockTimeOut", cursor.getString(cursor.getColumnIndex("lockTimeOut")));
			vsensorContentValue.put("possibleValues", cursor.getString(cursor.getColumnIndex("possibleValues")));
			vsensorContentValue.put("rules", cursor.getString(cursor.getColumnIndex("rules")));


		}
		return vsensorContentValue;
	}

	/**
	 *  inserts new values into the table, or updates them if the sensor exists
	 * @param contentValues The ContentValues to be inserted 
	 */

	public Uri insertNewOrUpdate(ContentValues contentValues) {
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		Set<Map.Entry<String,Object>> valSet = contentValues.valueSet();

		for(Map.Entry<String, Object> entry: valSet) {

		}

		Uri rowUri = null;

		Cursor cursor = null;
		try {
			// The row is found by the vsName value inside contentValues, so that key must be
			// present. An existing row gets only the supplied columns updated; otherwise a new row
			// is inserted and the provider's returned URI is used as it is.
			if(isSensorAvailable(contentValues.getAsString("vsName"))){
				// update the existing value onto the Database
				int result = cr.update(VirtualSensorTable.CONTENT_URI_LOCAL,
						contentValues,
						"vsName=?",
						new String[]{contentValues.getAsString("vsName")});

				// When the update changes the row, its URI is rebuilt from its _id; when it
				// changes no rows the result stays null, which the caller takes as a failure.
				if(result > 0 ){
					cursor = cr.query(VirtualSensorTable.CONTENT_URI,
							null,
							"vsName=?", 
							new String[]{contentValues.getAsString("vsName")},
							"_id" );

					if(cursor == null){
						Log.e(TAG, " Cursor open failed in insertNewOrUpdate()");
					}else if(cursor.moveToFirst()){
						// For example, _id 7 yields CONTENT_URI with the path segment "7"
						// appended.
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						rowUri = Uri.withAppendedPath(VirtualSensorTable.CONTENT_URI, String.valueOf(id));
					}
				}
			}else{
				//insert into the database
				rowUri = cr.insert(VirtualSensorTable.CONTENT_URI_LOCAL, contentValues);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// Null when the update changed no rows, the re-query found nothing or returned no cursor,
		// or an exception was thrown.
		return rowUri;
	}

	/**
	 *  reads the last known value of a sensor
	 * @param vsName  name of the sensor
	 */

	public String[] getSensorVal(String vsName) {
		String[] sensorVal = null;
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			String selection = "vsName=?";
			String[] selectionArgs = new String[]{vsName};
			cursor = cr.query(VirtualSensorTable.CONTENT_URI, 
					null,
					selection, 
					selectionArgs,
					"_id"); 


			if(cursor == null){
				Log.e(TAG, " Cursor open failed in getSensorVal()");
			}else if(cursor.moveToFirst()){
				// lastKnownValue is kept as one string and split back into an array with
				// Utilities.stringToStringArray, the counterpart of the stringArrayToString used
				// when updateValue writes it. The result is null when no row matches or the query
				// fails.
				String sensorValStr = (cursor.getString(
						cursor.getColumnIndex(
								"lastKnownValue")));
				sensorVal = Utilities.stringToStringArray(sensorValStr);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}


		return sensorVal;
	}   



	/**
	 *  updates values into the table
	 * @param vsName  name of the sensor
	 * @param sensorVal  value of the sensor
	 */

	public  int updateValue(String vsName, String[] sensorVal) {

		int result = 0;
		String value;
		// A locked sensor is skipped and 0 is returned, the same result as when no row has this
		// name, so a caller sees 0 in both cases.
		if(!isVSensorLocked(vsName)){
			ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();
			ContentValues contentValues = new ContentValues();
			// Only lastKnownValue is written: the array is flattened into one string before the
			// update.
			value = Utilities.stringArrayToString(sensorVal);
			contentValues.put("lastKnownValue", value);
			try {
				result = cr.update(VirtualSensorTable.CONTENT_URI_LOCAL, contentValues,
						"vsName=?",
						new String[]{vsName});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		return result;
	}

	/**
	 * Adds incrementBy to one element of the stored value array and writes the whole array back.
	 * For example, stored {"3","5"} with index 1 and incrementBy 2 becomes {"3","7"}. An element
	 * that is not an integer, or an index outside the array, throws inside the try, and the method
	 * returns 0 with nothing written.
	 */
	int updateValue(String vsName, int index, int incrementBy) {
		int result = 0;
		if(!isVSensorLocked(vsName)){
			ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

			Cursor cursor = null;
			try {
				String selection = "vsName=?";
				String[] selectionArgs = new String[]{vsName};
				cursor = cr.query(VirtualSensorTable.CONTENT_URI, 
						null,
						selection, 
						selectionArgs,
						"_id"); 


				if(cursor == null){
					Log.e(TAG, " Cursor open failed in updateValue()");
				}else if(cursor.moveToFirst()){
					String sensorValStr = (cursor.getString(
							cursor.getColumnIndex(
									"lastKnownValue")));
					String[] tmpSensorVal = Utilities.stringToStringArray(sensorValStr);
					if( tmpSensorVal != null){
						int i = Integer.parseInt(tmpSensorVal[index]);
						i+=incrementBy;
						tmpSensorVal[index] = String.valueOf(i);
						// This goes through the array overload, which runs the lock check again
						// before the write.
						result = updateValue(vsName,
								tmpSensorVal);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					cursor.close();
				}
			}

		}


		return result;
	}

	public void deleteVSensor(String vsName){
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		try {
			// The delete goes through CONTENT_URI, while the value and lock updates in this class
			// go through CONTENT_URI_LOCAL.
			cr.delete(VirtualSensorTable.CONTENT_URI, "vsName=?", new String[]{vsName});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}





	/**
	 * lockTimeOut holds a point in time on the System.currentTimeMillis() clock, not a duration,
	 * because isVSensorLocked treats the sensor as locked while the clock is below it. To lock for
	 * five seconds, pass currentTimeMillis() + 5000; passing 0 unlocks.
	 */
	public void lockVsensor(String vsName, long lockTimeOut) {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("lockTimeOut", Long.valueOf(lockTimeOut));
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		try {
			cr.update(VirtualSensorTable.CONTENT_URI_LOCAL,
					contentValues,
					"vsName=?",
					new String[]{vsName});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *  update values to unlock
	 * @param vsName  name of the sensor
	 */


	public void unLockVsensor(String vsName) {
		// 0 is below any current clock reading, so the lock check reads this as unlocked.
		lockVsensor(vsName,0L);
	}


	/**
	 *  check if vsenor is locked
	 * @param vsName  name of the sensor
	 * @return returns true vsensor is locked else returns false
	 */

	private boolean isVSensorLocked(String vsName) {
		boolean isLocked = false;
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			String selection = "vsName=?";
			String[] selectionArgs = new String[]{vsName};
			cursor = cr.query(VirtualSensorTable.CONTENT_URI, 
					null,
					selection,
					selectionArgs,
					"_id");

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in isVSensorLocked()");
			}else if(cursor.moveToFirst()){
				long mLockSet = cursor.getLong(
						cursor.getColumnIndex(
								"lockTimeOut"));
				long currentTime = System.currentTimeMillis();    
				// For example, a stored time 1000 ms ahead of now is locked. Once the clock passes
				// it, the next check writes 0 back, so later checks need no cleanup. A stored 0,
				// or a clock exactly equal to the stored value, matches neither branch and reads
				// as unlocked.
				if(currentTime < mLockSet){
					isLocked = true;
				}
				else if (mLockSet != 0 && currentTime > mLockSet){
					// lock has expired, clear it
					lockVsensor(vsName,0L);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return isLocked;
	}

	/**
	 * Returns the accessPermission column split into an array. It is null when the column is null,
	 * no row matches or the query fails.
	 */
	public String[] getAccessPermission(String sensorName) {
		String[] sensorAccessPermission = null;
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			String selection = "vsName=?";
			String[] selectionArgs = new String[]{sensorName};

			cursor = cr.query(VirtualSensorTable.CONTENT_URI, 
					null, 
					selection, 
					selectionArgs,
					"_id");

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in getAccessPermission()");
			}else if(cursor.moveToFirst()){
				String sensorAccessPermissionStr = cursor.getString(cursor
						.getColumnIndex("accessPermission"));
				if(sensorAccessPermissionStr != null){
					sensorAccessPermission =
						Utilities.stringToStringArray(sensorAccessPermissionStr);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return sensorAccessPermission;
	}


	/**
	 * Maps each file name to its fileModifiedOn time. When one name appears on several rows, the
	 * last row in _id order wins. The map is empty, not null, when nothing matches or the query
	 * fails.
	 */
	public HashMap<String,Long> getXmlFileInfo() {
		HashMap<String,Long> xmlFileInfo = new HashMap<String, Long>();
		ContentResolver cr = VirtualSensorManager.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			String selection = "fileName IS NOT NULL";
			cursor = cr.query(VirtualSensorTable.CONTENT_URI, null, selection, null,"_id" );

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in getXmlFileInfo()");
			}else if(cursor.moveToFirst()){
				do{
					// This repeats the selection's NOT NULL filter.
					if(!cursor.isNull(cursor.getColumnIndex("fileName"))){
						String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
						Long mfileModifiedOn =  Long.valueOf(cursor.getLong(cursor.getColumnIndex("fileModifiedOn")));
						xmlFileInfo.put(fileName, mfileModifiedOn);
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}

		return xmlFileInfo;

	}
	
	//below code is used for copying the existing db from vsm's db
	
	public void updateVsmOnBootComplete() {
		
		// The copy runs only when the destination database is missing and the source exists, so
		// copyFile is not called again once a destination file is in place.
		String absoluteInputFilePath ="/data/data/com.motorola.virtualsensor.manager/databases/"+DATABASE_NAME;
		String absoluteOutputFilePath = "/data/data/com.motorola.contextual.smartrules/databases/"+DATABASE_NAME;
		

		File vsmDb = new File(absoluteOutputFilePath);
		if(!vsmDb.exists()){			
			File file = new File(absoluteInputFilePath);
			if(file.exists()){			
				Util.copyFile(absoluteInputFilePath, absoluteOutputFilePath);
			}
		}


		if (LOG_VERBOSE) {
			Log.d(TAG,"Got Boot Complete");
		}

		// Shared preferences are cleared and the table is cleaned before rules are inserted and
		// derived sensors created, so those steps work on the table after stale rows are removed
		// and boot-scoped values are reset.
		VirtualSensorUtility.clearVsSharedPref(VirtualSensorManager.getContext());

		updateVsmForDeletedSensors();
		updateForVsPersistency();

		RuleBasedVirtualSensorUtility.insertRulesOnVsmReRestart();
		DerivedVirtualSensorUtility.createDerivedSensorOnVsmRestart();


		// Broadcast order: init-boot-complete from metadata, then XML parsing, then init complete
		// with the BOOT_COMPLETE action, then the all-rules-inserted notice.
		VirtualSensorManager vsmInstance = VirtualSensorManager.getVsmInstance();
		//Broadcast with send init complete boot from meta data
		vsmInstance.handleSendInitBootComplete();
		vsmInstance.handleXmlParsing();
		//Broadcast with send init complete action boot complete
		vsmInstance.sendInitComplete(BOOT_COMPLETE);
		vsmInstance.sendInitAllRulesInserted();
	}


	/**
	 * This function updates the VSM table on boot complete
	 *
	 * @Algorithm:
	 * Delete all sensors whose persistentSensor is persist_reboot and
	 * reset to the initial value all sensors whose persistentValue is persist_reboot
	 */
	private void updateForVsPersistency() {

		if (LOG_VERBOSE) {
			Log.d(TAG," updateForVsPersistency() >>>");
		}

		// Step  1 : updating for PersistentSensor
		ContentResolver cr =  VirtualSensorManager.getContext().getContentResolver();

		Cursor cursor = null;
		try {
			// Step 1 removes, one name at a time through deleteVSensor, each sensor whose
			// persistentSensor is persist_reboot.
			cursor = cr.query(VirtualSensorTable.CONTENT_URI , null,
					"persistentSensor=?", 
					new String[]{VirtualSensorManager.Persistency.persist_reboot.name()},
					"_id"); 

			String vsName;
			if(cursor == null){
				Log.e(TAG, " Cursor open failed in onBootComplete()");
			}else if(cursor.moveToFirst()){
				do{
					vsName = cursor.getString(cursor.getColumnIndex("vsName"));
					if (LOG_DEBUG) {
						Log.d(TAG,"delete entry where vs_persistent = no : "+ vsName);
					}

					deleteVSensor(vsName);

				}while(cursor.moveToNext());
			}
			// The first cursor is closed here because the variable is reassigned to a new cursor
			// below; the finally block closes only the cursor held when it runs, or the first one
			// if step 1 threw.
			if(cursor != null){
				cursor.close();
			}

			// Step  2 : updating for PersistentValue
			cursor = cr.query(VirtualSensorTable.CONTENT_URI , null,
					"persistentValue=?",  
					new String[]{VirtualSensorManager.Persistency.persist_reboot.name()},
					"_id");

			if(cursor == null){
				Log.e(TAG, " Cursor open failed in onBootComplete()");
			}else if(cursor.moveToFirst()){
				do{
					vsName = cursor.getString(cursor.getColumnIndex("vsName")); 
					if (LOG_DEBUG) {
						Log.d(TAG, ">reset entry where vs_persistentValue = no : "+ vsName);
					}
					// The reset goes through updateValue, so a sensor whose lock is still ahead
					// keeps its old lastKnownValue through the reboot.
					updateValue(vsName,Utilities.stringToStringArray(cursor.getString(cursor.getColumnIndex("initialValue"))));
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}


	public void updateVsmForDeletedSensors() {

		if (LOG_VERBOSE) {
			Log.d(TAG, " updateVsmForDeletedSensors");
		}

		//Get all the rows where file name is not null and remove all those rows from which file is
		//deleted
		ContentResolver cr =  VirtualSensorManager.getContext().getContentResolver();
		Cursor cursor = null;
		try {
			String selection = "fileName IS NOT NULL";
			// Each row that names a file is checked against the file system.
			cursor = cr.query(VirtualSensorTable.CONTENT_URI , null,  selection, null, "_id"); 
			File tmpFile;
			String filePath = null;
			if(cursor == null){
				Log.e(TAG, " Cursor open failed in updateVsmForSensorValuePersistency()");
			}else if(cursor.moveToFirst()){
				do{
					filePath = cursor.getString(cursor.getColumnIndex("fileName"));
					if( filePath != null ){
						tmpFile = new File(filePath);
						// When the file is gone, the delete matches on fileName, so all rows
						// naming that same path are removed in a single call.
						if( !tmpFile.exists() ){
							cr.delete(VirtualSensorTable.CONTENT_URI ,
									"fileName=?",
									new String[]{filePath});
						}
					}
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}


}
