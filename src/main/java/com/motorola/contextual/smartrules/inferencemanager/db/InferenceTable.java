/*
 * Defines the schema, content URI and column names of the logic SQLite table and plugs them into
 * TableBase, so the shared insert, query, update and delete code works on this table through
 * getTableName and getContentUri. Alongside the schema it keeps an identity projection map for
 * SQLiteQueryBuilder and a fixed column list that callers receive as a copy. The nested interfaces
 * hold integer flag pairs, and the schema declares suggested, enabled and repeat as INTEGER
 * columns.
 */
package com.motorola.contextual.smartrules.inferencemanager.db;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class InferenceTable extends TableBase {

    public InferenceTable(Context context, String caller) {
        super(context, caller);
    }

    public static final String TABLE_NAME = "logic";

    /**
     * Built from the shared AUTHORITY plus the table name. TableBase's UriMatcher maps this same
     * path to InferenceTable, and TableBase.insert appends each new row id to it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String SINGLE_SPACE = " ";

    public static final String ID = "_id";
    public static final String FKRULE_ID = "FkRule_id";
    public static final String KEY = "key";
    public static final String NEXT_KEY = "next_key";
    public static final String BACK_POINTER = "back_pointer";
    public static final String CURRENT_COUNT = "current_count";
    public static final String THRESHOLD_COUNT = "threshold_count";
    public static final String REPEAT = "repeat";
    public static final String SUGGESTED ="suggested";
    public static final String ENABLED ="enabled";
    public static final String TIMESTAMPS ="time_stamps";
    public static final String PROBATION_PERIOD ="prob_period";

    public interface Suggested {
        public int NOT_SUGGESTED = 0;
        public int SUGGESTED = 1;
    }

    public interface Enabled {
        public int DISABLED = 0;
        public int ENABLED = 1;
    }

    public interface Repeat {
        public static final int ONE_SHOT_INFERENCE = 0;
        public static final int REPEAT_INFERENCE = 1;
    }

    public static final int NO_BACK_POINTER = -1;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * The key column is UNIQUE, so inserting a second row with an existing key makes
     * SQLiteDatabase.insert return -1, and TableBase.insert then throws SQLException. time_stamps
     * and prob_period are TEXT columns, not numbers.
     */
    public static final String CREATE_TABLE_SQL = " CREATE TABLE logic("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "FkRule_id INTEGER, "
        + "key TEXT UNIQUE, "
        + "next_key TEXT, "
        + "back_pointer INTEGER, "
        + "current_count INTEGER, "
        + "threshold_count INTEGER, "
        + "repeat INTEGER, "
        + "suggested INTEGER, "
        + "enabled INTEGER, "
        + "time_stamps TEXT, "
        + "prob_period TEXT)";

    /**
     * Identity map, with each column name mapped to itself, in the form
     * SQLiteQueryBuilder.setProjectionMap expects. It is filled once, in the static block, when
     * the class loads.
     */
    private static HashMap<String, String> logicProjectionMap = new HashMap<String, String>();
    static {
        logicProjectionMap.put(ID, ID);
        logicProjectionMap.put(FKRULE_ID, FKRULE_ID);
        logicProjectionMap.put(KEY, KEY);
        logicProjectionMap.put(NEXT_KEY, NEXT_KEY);
        logicProjectionMap.put(BACK_POINTER, BACK_POINTER);
        logicProjectionMap.put(CURRENT_COUNT, CURRENT_COUNT);
        logicProjectionMap.put(THRESHOLD_COUNT, THRESHOLD_COUNT);
        logicProjectionMap.put(REPEAT, REPEAT);
        logicProjectionMap.put(SUGGESTED, SUGGESTED);
        logicProjectionMap.put(ENABLED, ENABLED);
        logicProjectionMap.put(TIMESTAMPS, TIMESTAMPS);
        logicProjectionMap.put(PROBATION_PERIOD, PROBATION_PERIOD);
    }

    /**
     * Listed in the same order as the columns in CREATE_TABLE_SQL.
     */
    private static final String[] ALL_COLUMNS =  new String[] {
                                                ID,
                                                FKRULE_ID,
                                                KEY,
                                                NEXT_KEY,
                                                BACK_POINTER,
                                                CURRENT_COUNT,
                                                THRESHOLD_COUNT,
                                                REPEAT,
                                                SUGGESTED,
                                                ENABLED,
                                                TIMESTAMPS,
                                                PROBATION_PERIOD
                                            };

    /**
     * Returns a clone, so callers can reorder or overwrite the result without changing the shared
     * array that every later call copies.
     */
    public static final String[] getAllColumns() {
        return ALL_COLUMNS.clone();
    }

}
