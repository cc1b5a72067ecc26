package com.motorola.contextual.smartrules.vsmbridge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;

import java.util.HashMap;

/**
 * Utility interface to perform query,insert and delete operations on VSM database
 * Creates and deletes virtual sensors
 */
public class VSM implements VirtualSensorConstants, DbSyntax, Constants {

	private static String TAG = VSM.class.getSimpleName();
	/**
	 * Keys must equal the exact exception messages raised by the VSM provider; values must stay in
	 * step with ErrorCode.
	 */
	private static HashMap<String, Integer> VSMErrorCodeMap = new HashMap<String, Integer>();

	static {
		// maps VSM error names (exception messages) to error codes
		VSMErrorCodeMap.put("NO_ERROR", ErrorCode.NO_ERROR);
		VSMErrorCodeMap.put("ERROR", ErrorCode.ERROR);
		VSMErrorCodeMap.put("ERROR_NO_PERMISSION", -2);
		VSMErrorCodeMap.put("ERROR_SENSOR_DOES_NOT_EXISTS", -4);
		VSMErrorCodeMap.put("ERROR_NOT_CREATED_SENSOR", -9);
		VSMErrorCodeMap.put("ERROR_INTERNAL", ErrorCode.ERROR_INTERNAL);
		VSMErrorCodeMap.put("ERROR_SENSOR_NAME_EXISTS", ErrorCode.ERROR_SENSOR_NAME_EXISTS);
		VSMErrorCodeMap.put("ERROR_XML_PARSING_FAILED", ErrorCode.ERROR_XML_PARSING_FAILED);
		VSMErrorCodeMap.put("ERROR_INPUT_PARAMATER", ErrorCode.ERROR_INPUT_PARAMATER);
		VSMErrorCodeMap.put("ERROR_MECHANISM", ErrorCode.ERROR_MECHANISM);
		VSMErrorCodeMap.put("ERROR_DB_UPDATE", ErrorCode.ERROR_DB_UPDATE);
		VSMErrorCodeMap.put("ERROR_SENSOR_NAME_NULL", ErrorCode.ERROR_SENSOR_NAME_NULL);
		VSMErrorCodeMap.put("ERROR_INITIAL_VALUE_NULL", ErrorCode.ERROR_INITIAL_VALUE_NULL);
		VSMErrorCodeMap.put("ERROR_HAS_LISTENERS", ErrorCode.ERROR_HAS_LISTENERS);
		VSMErrorCodeMap.put("ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS", ErrorCode.ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS);
		VSMErrorCodeMap.put("ERROR_RULES_ENGINE_NOT_AVAILABLE", ErrorCode.ERROR_RULES_ENGINE_NOT_AVAILABLE);
		VSMErrorCodeMap.put("ERROR_IN_RULES", ErrorCode.ERROR_IN_RULES);
		VSMErrorCodeMap.put("ERROR_IN_DERIVED_LOGIC", ErrorCode.ERROR_IN_DERIVED_LOGIC);
		VSMErrorCodeMap.put("ERROR_PERSISTENCY_MISMATCH", ErrorCode.ERROR_PERSISTENCY_MISMATCH);
	}

	/**
	 * Get an Intent Filter for receiving VSM Sensor State Change broadcasts
	 *
	 * @return IntentFilter used to listen for VSM state change broadcasts
	 */
	public static IntentFilter getVSMStateChangeFilter() {
		// Returns null if building the filter fails, so callers must check before registering a
		// receiver.
		IntentFilter mIntentFilter = null;
		try {
			mIntentFilter = new IntentFilter("com.motorola.contextual.virtualsensor.manager.VALUE");
			// The data type restricts delivery to broadcasts whose MIME type starts with "vs/";
			// without it broadcasts carrying a type would not match.
			mIntentFilter.addDataType("vs/*");
		} catch(Exception e) {
			Log.e(TAG,"No intent filter to return");
		}
		return mIntentFilter;
	}

	/**
	 * Creates a new virtual sensor.
	 *
	 * @param context - for querying VSM DB
	 * @param vSensorXML - valid virtual sensor XML to be created
	 * @return packet with the result code and the virtual sensor content uri or null
	 */
	public static VSM_OpPacket createVirtualSensor(Context context, String vSensorXML) {
		Uri uri = null;
		ContentResolver cResolver = context.getContentResolver();
		VSM_CreateOpPacket ret = new VSM_CreateOpPacket();
		try {
			ContentValues cv = new ContentValues();
			cv.put(VS_CREATE_KEY, vSensorXML);
			// A null uri with no exception leaves result at SUCCESS, so callers must check uri as
			// well as result.
			uri = cResolver.insert(VSM_CONTENT_URI, cv);
			ret.uri = uri;
		} catch (IllegalArgumentException iae) {
			Log.e(TAG, "VSM Error for " + vSensorXML + " Error " + iae.getMessage());
			// The exception message is used as the map key; the map lists every error message
			// that the VSM parser raises, and any other or a null message gives ERROR.
			ret.result = VSMErrorCodeMap.containsKey(iae.getMessage()) ? VSMErrorCodeMap.get(iae.getMessage()) : ErrorCode.ERROR;
		} catch (Exception e) {
			Log.e(TAG,"Exception in createVirtualSensor");
            ret.result = ErrorCode.ERROR;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Finds if a vSensor name exists in VSM DB
	 *
	 * @param context - for querying VSM DB
	 * @param vsName - sensor name to be checked in VSM DB
	 * @return true if sensor name exists else false
	 */
	public static boolean isSensorAvailableInVsm(Context context, String vsName) {
		boolean ret = false;
		Cursor cursor = null;
		String[] projection = new String[] { BaseColumns._ID };

		// match the sensor by name, quotes in the name are escaped
		String whereClause = "vsName = '" + (vsName == null ? null : vsName.replace("'", "''")) + "'";
		try {
			cursor = VSM.queryVSM(context, projection, whereClause);
			// Any failure, including a null cursor from queryVSM, reports the sensor as absent
			// rather than raising.
			if (null != cursor && cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception in isSensorNameExistInVsm " + whereClause);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return ret;
	}

	/**
	 * Finds number of vSensors that satisfies the input criteria
	 *
	 * @param context - for querying VSM DB
	 * @param whereClause - where condition for the query
	 * @return number of vSensors that satisfies the input criteria
	 */
	public static int getVirtualSensorCount(Context context, String whereClause) {
		int ret = 0;
		Cursor cursor = null;
		String[] projection = new String[] { BaseColumns._ID };
		try {
			cursor = VSM.queryVSM(context, projection, whereClause);
			// A null cursor counts as zero matches, so a failed query cannot be told apart from an
			// empty result.
			if (null != cursor) {
				ret = cursor.getCount();
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception in getVirtualSensorCount");
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return ret;
	}

	/**
	 * Deletes a virtual sensor that satisfies the input criteria
	 *
	 * @param context - for querying VSM DB
	 * @param whereClause - where condition for the query
	 * @return packet with the result code and the number of sensors deleted from VSM DB
	 */
	public static VSM_OpPacket deleteVirtualSensor(Context context, String whereClause) {
		int numberDeleted = 0;
		VSM_DeleteOpPacket ret = new VSM_DeleteOpPacket();
		ContentResolver cResolver = context.getContentResolver();
		try {
			// The where clause is passed through unescaped; callers must quote any values
			// themselves.
			numberDeleted = cResolver.delete(VSM_CONTENT_URI, whereClause, null);
		} catch (IllegalArgumentException iae) {
					// Same lookup as in createVirtualSensor; the finally still sets count.
					ret.result = VSMErrorCodeMap.containsKey(iae.getMessage()) ? VSMErrorCodeMap.get(iae.getMessage()) : ErrorCode.ERROR;
		} catch (Exception e) {
			Log.e(TAG,"Exception in deleteVirtualSensor");
          ret.result = ErrorCode.ERROR;
    			e.printStackTrace();
        } finally {
            // Runs on every path, so count stays 0 whenever the delete threw.
            ret.count = numberDeleted;
        }
		return ret;
	}

	/**
	 * Queries VSM DB for sensors satisfying the input criteria
	 *
	 * @param context	 - for querying VSM DB
	 * @param projection - list of columns to be fetched
	 * @param selection	 - where condition for querying VSM DB
	 * @return result of the query
	 */
	public static Cursor queryVSM(Context context, String[] projection, String selection) {
		ContentResolver cResolver = context.getContentResolver();
		Cursor cursor = null;
		boolean isLoadError = false;

		try {
			// Returns null when the query throws; on success the caller owns the cursor and must
			// close it.
			cursor = cResolver.query(VSM_CONTENT_URI, projection, selection, null, null);

		} catch(Exception e) {
			Log.e(TAG,"Exception in queryVSM");
			isLoadError = true;
			e.printStackTrace();
		} finally {
			// The cursor is only closed here on failure so a successful cursor reaches the caller
			// open.
			if(isLoadError && cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return cursor;
	}


}
