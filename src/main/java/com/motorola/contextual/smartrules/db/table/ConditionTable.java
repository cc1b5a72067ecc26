/*
 * Defines the Condition table's CREATE TABLE SQL, its FkRule_id index, its content URI and its
 * list of column names, and converts ConditionTuple objects to and from rows. The index SQL comes
 * from placeholder replacement and reads " CREATE INDEX ConditionFkRule_idIndex ON Condition
 * (FkRule_id)". toTuple expects cursor column positions in COLUMN_NAMES order, the same array that
 * getColumnNumbers passes on to TableBase, and feeds them to the ConditionTuple constructor in
 * that order. toContentValues goes the other way and is keyed by column name. To add a column,
 * change CREATE_TABLE_SQL, Columns, COLUMN_NAMES, the tuple constructor and both conversion
 * methods together.
 */
package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class defines the schema for the condition table.
 */
public class ConditionTable extends TableBase implements Constants {
    /**
     * Condition column definitions.
     */
    public interface Columns extends TableBase.Columns {
        /**
         * The owning rule: a NOT NULL foreign key to Rule._id that carries the index.
         * TriggerStateView joins on it to reach the rule's Ena and Manual flags.
         */
        public static final String PARENT_FKEY = "FkRule_id";
        /**
         * TriggerStateView counts a condition only when this is 1 and its rule has Ena = 1 and
         * Manual = 0.
         */
        public static final String ENABLED = "EnabledCond";
        public static final String SUGGESTED_STATE = "CondSuggState";
        public static final String SUGGESTED_REASON = "CondSuggReason";
        public static final String CONDITION_MET = "CondMet";
        /**
         * TriggerStateView groups by this key, and ConditionPersistence.getTriggerStateViewCursor
         * filters on it with StatePubKey IN (...).
         */
        public static final String CONDITION_PUBLISHER_KEY = "StatePubKey";
        public static final String MODALITY = "CondModality";
        public static final String SENSOR_NAME = "SensorName";
        public static final String ACTIVITY_INTENT = "CondActivityIntent";
        public static final String TARGET_STATE = "TargetState";
        public static final String CONDITION_DESCRIPTION = "CondDesc";
        public static final String CONDITION_SYNTAX = "StateSyntax";
        /**
         * This and CondLastFailDT are stored as INTEGER and match the two getLong reads in
         * toTuple.
         */
        public static final String CREATED_DATE_TIME = "CondCreatedDT";
        public static final String LAST_FAIL_DATE_TIME = "CondLastFailDT";
        public static final String CONDITION_FAIL_MSG = "CondFailMsg";
        public static final String ICON = "CondIcon";
    }

    /**
     * Abbreviation for the table
     */
    public static final String SQL_REF = " c";

    /**
     * Table name definition
     */
    public static final String TABLE_NAME = "Condition";

    /**
     * Create SQL definition
     */
    public static final String CREATE_TABLE_SQL =
        " CREATE TABLE Condition ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FkRule_id INTEGER NOT NULL,"
        + " EnabledCond INTEGER,"
        + " CondSuggState INTEGER,"
        + " CondSuggReason TEXT,"
        + " CondMet INTEGER,"
        + " StatePubKey TEXT,"
        + " CondModality INTEGER,"
        + " SensorName TEXT,"
        + " CondActivityIntent TEXT,"
        + " TargetState TEXT,"
        + " CondDesc TEXT,"
        + " StateSyntax TEXT,"
        + " CondCreatedDT INTEGER,"
        + " CondLastFailDT INTEGER,"
        + " CondFailMsg TEXT,"
        + " CondIcon TEXT,"
        + " FOREIGN KEY (FkRule_id)  REFERENCES Rule (_id))";

    /** the foreign key column name other tables use to reference this table */
    public static final String COL_FK_ROW_ID = "FkCondition_id";

    /** the index name of the rule foreign key column */
    public static final String RULE_FK_INDEX_NAME = TABLE_NAME + Columns.PARENT_FKEY + "Index";

    /**
     * Indexes definition
     */
    public static final String CREATE_PARENT_FKEY_INDEX =  " CREATE INDEX ixName ON table (field)"
            .replace("ixName", RULE_FK_INDEX_NAME)
            .replace("table", TABLE_NAME)
            .replace("field", Columns.PARENT_FKEY);

    /**
     * Content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

    /**
     * Column aliases, in the order of the tuple constructor's parameters
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Columns._ID,
        Columns.PARENT_FKEY,
        Columns.ENABLED,
        Columns.SUGGESTED_STATE,
        Columns.SUGGESTED_REASON,
        Columns.CONDITION_MET,
        Columns.CONDITION_PUBLISHER_KEY,
        Columns.MODALITY,
        Columns.SENSOR_NAME,
        Columns.ACTIVITY_INTENT,
        Columns.TARGET_STATE,
        Columns.CONDITION_DESCRIPTION,
        Columns.CONDITION_SYNTAX,
        Columns.CREATED_DATE_TIME,
        Columns.LAST_FAIL_DATE_TIME,
        Columns.CONDITION_FAIL_MSG,
        Columns.ICON
    };

    /**
     * Returns a copy of column names for this table. Altering
     * values in the member array should have no effect.
     *
     * @return Array of column names.
     */
    public static String[] getColumnNames() {
        // The private array is passed through Util.copyOf and not returned directly.
        return Util.copyOf(COLUMN_NAMES);
    }

    /**
     * See {@link TableBase#getTableName()}
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * See {@link TableBase#getTableUri()}
     */
    @Override
    public Uri getTableUri() {
        return CONTENT_URI;
    }

    /**
     * See {@link TableBase#getFkColName()}
     */
    @Override
    public String getFkColName() {
        // Other tables reference a condition through a column named FkCondition_id, not through
        // FkRule_id.
        return COL_FK_ROW_ID;
    }

    /**
     * See {@link TableBase#toTuple(Cursor, int[])}
     */
    @Override
    public ConditionTuple toTuple(Cursor cursor, int[] tupleColNos) {
        // ix counts the values read, and argument n takes the column at tupleColNos[n]. The types
        // run: two longs, enabled and suggState as ints, suggReason string, condMet int, publisher
        // key string, modality int, five strings, two longs, two strings.
        int ix = 0;
        ConditionTuple tuple = new ConditionTuple(
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]));
        // After the 17 reads ix is 17. A longer array fails here with
        // UnsupportedOperationException, while a shorter one already fails with
        // ArrayIndexOutOfBoundsException during the reads.
        if (ix != tupleColNos.length) {
            throw new UnsupportedOperationException("tupleColNos length = " + tupleColNos.length
                    + " and ix = " + ix + " do not match");
        }
        return tuple;
    }

    /* (non-Javadoc)
     * @see com.motorola.contextual.smartrules.db.table.TableBase#toContentValues(com.motorola.contextual.smartrules.db.table.TupleBase)
     */
    @Override
    public <T extends TupleBase> ContentValues toContentValues(T aTuple) {
        // Any other tuple type, e.g. an ActionTuple, gets this map back with no values.
        ContentValues values = new ContentValues();
        if (aTuple instanceof ConditionTuple) {
            ConditionTuple t = (ConditionTuple) aTuple;
            // An _id of 0 or less is left out, so on insert AUTOINCREMENT picks the key; a
            // positive id is written as given.
            if (t.get_id() > 0) {
                values.put(Columns._ID, Long.valueOf(t.get_id()));
            }
            // Keyed by column name, so the order of the puts does not matter. All 16 non-id
            // columns are always written, nulls included.
            values.put(Columns.PARENT_FKEY, t.getParentFkey());
            values.put(Columns.ENABLED, t.getEnabled());
            values.put(Columns.SUGGESTED_STATE, t.getSuggState());
            values.put(Columns.SUGGESTED_REASON, t.getSuggReason());
            values.put(Columns.CONDITION_MET, t.getCondMet());
            values.put(Columns.CONDITION_PUBLISHER_KEY, t.getPublisherKey());
            values.put(Columns.MODALITY, t.getModality());
            values.put(Columns.SENSOR_NAME, t.getSensorName());
            values.put(Columns.ACTIVITY_INTENT, t.getActivityIntent());
            values.put(Columns.TARGET_STATE, t.getTargetState());
            values.put(Columns.CONDITION_DESCRIPTION, t.getDescription());
            values.put(Columns.CONDITION_SYNTAX, t.getStateSyntax());
            values.put(Columns.CREATED_DATE_TIME, t.getCreatedDateTime());
            values.put(Columns.LAST_FAIL_DATE_TIME, t.getLastFailDateTime());
            values.put(Columns.CONDITION_FAIL_MSG, t.getCondFailMsg());
            values.put(Columns.ICON, t.getIcon());
        }
        return values;
    }

    /**
     * See {@link TableBase#getColumnNumbers(Cursor, String)}
     */
    @Override
    public int[] getColumnNumbers(Cursor cursor, @SuppressWarnings("unused") String sqlReference) {
        // The sqlReference argument is ignored; only COLUMN_NAMES is passed on to TableBase.
        return TableBase.getColumnNumbers(cursor, COLUMN_NAMES);
    }
}
