package com.motorola.contextual.debug;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * The debug log: one row for each message that passes between the components of the app (rule
 * engine, virtual sensor manager, actions, inference), read back by the schematic and the debug
 * viewer.
 */
public class DebugTable {

    private static final String TAG = DebugTable.class.getSimpleName();

    public static final String AUTHORITY = "com.motorola.contextual.debug";

    public static final String TABLE_NAME = "debug";

    public static final Uri DEBUG_DB_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Debug column definitions.
     */
    public interface Columns {
        public static final String _ID = "_id";
        /** milliseconds since the epoch */
        public static final String TIMESTAMP = "timestamp";
        /** in, out or internal */
        public static final String DIRECTION = "direction";
        /** the writing component's name */
        public static final String COMP_NAME = "compname";
        /** the key of the rule (mode) that the message concerns */
        public static final String MODE_KEY = "modekey";
        /** the component */
        public static final String COMP_KEY = "compkey";
        /** the instance of the component, e.g. a sensor or an action publisher */
        public static final String COMP_INST_KEY = "compinstkey";
        /** where the message comes from and goes to */
        public static final String FROM_TO = "fromto";
        public static final String STATE = "state";
        /** the request/response key of the message */
        public static final String REQ_RESP = "reqresp";
        public static final String DATA = "data";
        public static final String MESSAGE = "message";
    }

    /**
     * AUTOINCREMENT keeps ids from being reused after rows are deleted. TIMESTAMP holds
     * System.currentTimeMillis().
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Columns.TIMESTAMP + " INTEGER, "
            + Columns.DIRECTION + " TEXT, "
            + Columns.COMP_NAME + " TEXT, "
            + Columns.MODE_KEY + " TEXT, "
            + Columns.COMP_KEY + " TEXT, "
            + Columns.COMP_INST_KEY + " TEXT, "
            + Columns.FROM_TO + " TEXT, "
            + Columns.STATE + " TEXT, "
            + Columns.REQ_RESP + " TEXT, "
            + Columns.DATA + " TEXT, "
            + Columns.MESSAGE + " TEXT)";

    /**
     * Writes a message of a rule's component to the debug log.
     *
     * @param direction in, out or internal
     * @param compName the writing component's name
     * @param state the state reported
     * @param modeKey the rule key
     * @param fromTo where the message comes from and goes to
     * @param message the message
     * @param data the data of the message
     * @param compKey the component
     * @param compInstKey the instance of the component
     */
    public static void writeToDebugViewer(Context context, String direction, String compName,
            String state, String modeKey, String fromTo, String message, String data,
            String compKey, String compInstKey) {
        // A rule component's message has no request/response key, so REQ_RESP is stored as NULL.
        write(context, direction, compName, state, modeKey, fromTo, message, data, compKey,
                compInstKey, null);
    }

    /**
     * Writes a message of the virtual sensor manager to the debug log.
     *
     * @param direction in, out or internal
     * @param modeKey the sensor's (or rule's) key
     * @param compKey the component
     * @param compInstKey the instance of the component, the sensor
     * @param fromTo where the message comes from
     * @param state the state reported
     * @param reqResp the request/response key
     * @param compName the writing component's name
     * @param data the data of the message
     * @param message the message
     */
    public static void writeToDebugViewer(Context context, String direction, String modeKey,
            String compKey, String compInstKey, String fromTo, String state, String reqResp,
            String compName, String data, String message) {
        // The arguments come in a different order from the other overload, and both take only
        // Strings. The compiler tells them apart by count alone (9 against 10), so swapped
        // arguments are not caught.
        write(context, direction, compName, state, modeKey, fromTo, message, data, compKey,
                compInstKey, reqResp);
    }

    /**
     * Shared by both overloads. A null argument is stored as NULL in its column.
     */
    private static void write(Context context, String direction, String compName, String state,
            String modeKey, String fromTo, String message, String data, String compKey,
            String compInstKey, String reqResp) {
        ContentValues values = new ContentValues();
        // The time of writing, not the time the message was sent.
        values.put(Columns.TIMESTAMP, System.currentTimeMillis());
        values.put(Columns.DIRECTION, direction);
        values.put(Columns.COMP_NAME, compName);
        values.put(Columns.STATE, state);
        values.put(Columns.MODE_KEY, modeKey);
        values.put(Columns.FROM_TO, fromTo);
        values.put(Columns.MESSAGE, message);
        values.put(Columns.DATA, data);
        values.put(Columns.COMP_KEY, compKey);
        values.put(Columns.COMP_INST_KEY, compInstKey);
        values.put(Columns.REQ_RESP, reqResp);
        // Any exception from the insert, such as the SQLException that insertOrThrow raises, is
        // only logged. Writing to the debug log never fails the caller, and a lost row is not
        // reported to it.
        try {
            context.getContentResolver().insert(DEBUG_DB_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "writeToDebugViewer failed: " + e.getMessage());
        }
    }
}
