package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class defines the schema for the condition builder table.
 */
public class ConditionBuilderTable extends TableBase implements Constants {
    /**
     * Builder's column definitions.
     */
    public interface Columns extends TableBase.Columns {
        /**
         * Rule foreign key
         */
        public static final String RULE_FKEY = "FkRule_id";

        /**
         * Condition foreign key
         */
        public static final String CONDITION_FKEY = "FkCondition_id";

        /**
         * Condition Sensor foreign key
         */
        public static final String CONDITION_SENSOR_FKEY = "FkConditionSensor_id";

        /**
         * Sensor name
         */
        public static final String CB_SENSOR_NAME = "CbSensorName";

        /**
         * Used flag
         */
        public static final String USED_FLAG = "CbUsedFlag";

        /**
         * Vsensor value
         */
        public static final String CB_VSENSOR = "CbVSensor";

        /**
         * VSensor Hash value
         */
        public static final String HASH = "CbVsHash";
    }

    /**
     * Abbreviation for the table
     */
    public static final String SQL_REF = " cb";

    /**
     * Table name definition
     */
    public static final String TABLE_NAME = "ConditionBuilder";

    /**
     * Create SQL definition
     */
    public static final String CREATE_TABLE_SQL =
        " CREATE TABLE ConditionBuilder ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FkRule_id INTEGER,"
        + " FkCondition_id INTEGER,"
        + " FkConditionSensor_id INTEGER,"
        + " CbSensorName TEXT,"
        + " CbUsedFlag INTEGER,"
        + " CbVSensor TEXT,"
        + " CbVsHash TEXT, "
        + " FOREIGN KEY (FkRule_id)  REFERENCES Rule (_id)"
        + " FOREIGN KEY (FkCondition_id)  REFERENCES Condition (_id))";

    /**
     * Index names are built by concatenation, giving "ConditionBuilderFkRule_idIndex" here; they
     * have to stay unique across the schema.
     */
    public static final String RULE_FK_INDEX_NAME = TABLE_NAME + Columns.RULE_FKEY + "Index";
    public static final String CONDITION_FK_INDEX_NAME = TABLE_NAME + Columns.CONDITION_FKEY + "Index";

    /** the foreign key column name other tables use to reference this table */
    public static final String COL_FK_ROW_ID = "FkConditionBuilder_id";

    /**
     * Indexes definition
     */
    public static final String CREATE_RULE_FKEY_INDEX =  " CREATE INDEX ixName ON table (field)"
            .replace("ixName", RULE_FK_INDEX_NAME)
            .replace("table", TABLE_NAME)
            .replace("field", Columns.RULE_FKEY);

    /**
     * Indexes definition for condition foreign key
     */
    public static final String CREATE_CONDITION_FKEY_INDEX =  " CREATE INDEX ixName ON table (field)"
            .replace("ixName", CONDITION_FK_INDEX_NAME)
            .replace("table", TABLE_NAME)
            .replace("field", Columns.CONDITION_FKEY);

    /**
     * Content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

    /**
     * Column aliases
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Columns._ID,
        Columns.RULE_FKEY,
        Columns.CONDITION_FKEY,
        Columns.CONDITION_SENSOR_FKEY,
        Columns.CB_SENSOR_NAME,
        Columns.USED_FLAG,
        Columns.CB_VSENSOR,
        Columns.HASH
    };

    /**
     * Returns a copy of column names for this table. Altering
     * values in the member array should have no effect.
     *
     * @return Array of column names.
     */
    public static String[] getColumnNames() {
        // A copy is returned so callers cannot change the order that getColumnNumbers and toTuple
        // depend on.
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
        return COL_FK_ROW_ID;
    }

    /**
     * See {@link TableBase#toTuple(Cursor, int[])}
     */
    @Override
    public ConditionBuilderTuple toTuple(Cursor cursor, int[] tupleColSpecs) {
        return toTuple(cursor, tupleColSpecs, 0);
    }

    /**
     * Builds a tuple from the cursor columns starting at the given position.
     */
    private ConditionBuilderTuple toTuple(Cursor cursor, int[] tupleColumnNos, int position) {
        int ix = position;
        // Cursor columns are read in COLUMN_NAMES order, and that order must match the tuple
        // constructor's parameter order: id, three keys, sensor name, flag, vSensor, hash.
        // Reordering either side silently puts values in the wrong fields.
        ConditionBuilderTuple tuple =  new ConditionBuilderTuple(cursor.getLong(tupleColumnNos[ix++]),
                cursor.getLong(tupleColumnNos[ix++]),
                cursor.getLong(tupleColumnNos[ix++]),
                cursor.getLong(tupleColumnNos[ix++]),
                cursor.getString(tupleColumnNos[ix++]),
                cursor.getInt(tupleColumnNos[ix++]),
                cursor.getString(tupleColumnNos[ix++]),
                cursor.getString(tupleColumnNos[ix++]));

        // Eight columns are read from position 0, so ix ends at 8; an array of any other length
        // means the column specs do not belong to this table.
        if (ix != tupleColumnNos.length) {
            throw new UnsupportedOperationException("tupleColNos length = " + tupleColumnNos.length
                    + " and ix = " + ix + " do not match");
        }
        return tuple;
    }

    /* (non-Javadoc)
     * @see com.motorola.contextual.smartrules.db.table.TableBase#toContentValues(com.motorola.contextual.smartrules.db.table.TupleBase)
     */
    @Override
    public <T extends TupleBase> ContentValues toContentValues(T aTuple) {
        ContentValues values = new ContentValues();
        if (aTuple instanceof ConditionBuilderTuple) {
            ConditionBuilderTuple t = (ConditionBuilderTuple) aTuple;
            // An id of zero or below is left out so that on insert the database assigns the
            // AUTOINCREMENT key; an id is written only when the tuple already has one.
            if (t.get_id() > 0) {
                values.put(Columns._ID, Long.valueOf(t.get_id()));
            }
            // Every other column is always written, so a zero key or a null string overwrites the
            // stored value on update.
            values.put(Columns.RULE_FKEY, Long.valueOf(t.getRuleFkey()));
            values.put(Columns.CONDITION_FKEY, Long.valueOf(t.getConditionFkey()));
            values.put(Columns.CONDITION_SENSOR_FKEY, Long.valueOf(t.getConditionSensorFkey()));
            values.put(Columns.CB_SENSOR_NAME, t.getSensorName());
            values.put(Columns.USED_FLAG, Integer.valueOf(t.getUsedFlag()));
            values.put(Columns.CB_VSENSOR, t.getVSensor());
            values.put(Columns.HASH, t.getHashValue());
        }

        return values;
    }

    /**
     * See {@link TableBase#getColumnNumbers(Cursor, String)}
     */
    @Override
    public int[] getColumnNumbers(Cursor cursor, @SuppressWarnings("unused") String sqlReference) {
        // The sqlReference is ignored, so columns are looked up by their bare names in
        // COLUMN_NAMES order.
        return TableBase.getColumnNumbers(cursor, COLUMN_NAMES);
    }
}
