package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class represents  the schema for sensor table.
 */
public class ConditionSensorTable extends TableBase implements Constants {
    /**
     * ConditionSensor column definitions.
     */
    public interface Columns extends TableBase.Columns {
        /**
         * Sensor Condition foreign key
         */
        public static final String PARENT_FKEY = "FkCondition_id";

        /**
         * Sensor NAme
         */
        public static final String CSENSOR_NAME = "CSensorName";

        /**
         * VSM Sensor Instance
         */
        public static final String VSM_SENSOR_INSTANCE = "VSMInstance";

        /**
         * VSM Sensor
         */
        public static final String VSENSOR = "StateVSensor";

    }

    /**
     * Abbreviation for the table
     */
    public static final String SQL_REF = " cs";

    /**
     * Table name definition
     */
    public static final String TABLE_NAME = "ConditionSensor";

    /**
     * Create SQL definition
     */
    public static final String CREATE_TABLE_SQL =
        " CREATE TABLE ConditionSensor"
        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FkCondition_id INTEGER NOT NULL,"
        + " CSensorName TEXT,"
        + " VSMInstance TEXT,"
        + " StateVSensor TEXT, "
        + " FOREIGN KEY (FkCondition_id)  REFERENCES Condition (_id))";

    /** the index name of the condition foreign key column */
    public static final String PARENT_FK_INDEX_NAME = TABLE_NAME + Columns.PARENT_FKEY + "Index";

    /** the foreign key column name other tables use to reference this table */
    public static final String COL_FK_ROW_ID = "FkConditionSensor_id";

    /**
     * Indexes definition
     */
    public static final String CREATE_PARENT_FKEY_INDEX =  " CREATE INDEX ixName ON table (field)"
            .replace("ixName", PARENT_FK_INDEX_NAME)
            .replace("table", TABLE_NAME)
            .replace("field", Columns.PARENT_FKEY);

    /**
     * Content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

    /**
     * Column aliases
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Columns._ID,
        Columns.PARENT_FKEY,
        Columns.CSENSOR_NAME,
        Columns.VSM_SENSOR_INSTANCE,
        Columns.VSENSOR
    };

    /**
     * Returns a copy of column names for this table. Altering
     * values in the member array should have no effect.
     *
     * @return Array of column names.
     */
    public static String[] getColumnNames() {
        // A copy is returned so callers cannot reorder the array that column lookup and toTuple
        // rely on.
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
    public ConditionSensorTuple toTuple(Cursor cursor, int[] tupleColSpecs) {
        return toTuple(cursor, tupleColSpecs, 0);
    }

    /**
     * Builds a tuple from the cursor columns starting at the given position.
     */
    private ConditionSensorTuple toTuple(Cursor cursor, int[] tupleColumnNos, int position) {
        int ix = position;
        // Cursor columns are read in COLUMN_NAMES order: id, parent key, sensor name, instance,
        // vSensor. This must match the constructor's parameter order.
        ConditionSensorTuple tuple =  new ConditionSensorTuple(cursor.getLong(tupleColumnNos[ix++]),
               cursor.getLong(tupleColumnNos[ix++]),
               cursor.getString(tupleColumnNos[ix++]),
               cursor.getString(tupleColumnNos[ix++]),
               cursor.getString(tupleColumnNos[ix++]));

        // Exactly five column numbers are expected; any other array length is rejected.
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
        if (aTuple instanceof ConditionSensorTuple) {
            ConditionSensorTuple t = (ConditionSensorTuple) aTuple;
            // An id of zero or below is left out so the database assigns one on insert.
            if (t.get_id() > 0) {
                values.put(Columns._ID, Long.valueOf(t.get_id()));
            }
            // FkCondition_id is NOT NULL in the schema, so this is always written; a zero value is
            // stored as is.
            values.put(Columns.PARENT_FKEY, Long.valueOf(t.getParentFkey()));
            values.put(Columns.CSENSOR_NAME, t.getSensorName());
            values.put(Columns.VSM_SENSOR_INSTANCE, t.getSensorInstanceName());
            values.put(Columns.VSENSOR, t.getVSensor());
        }

        return values;
    }

    /**
     * See {@link TableBase#getColumnNumbers(Cursor, String)}
     */
    @Override
    public int[] getColumnNumbers(Cursor cursor, @SuppressWarnings("unused") String sqlReference) {
        // Columns are resolved by their bare names, so the sqlReference alias has no effect.
        return TableBase.getColumnNumbers(cursor, COLUMN_NAMES);
    }

    /**
     * Mass deletes the rows linked to the given condition id
     * Note: It doesn't delete the cb entry for the node
     * @param context
     * @param condition_id condition id
     */
    public static void deleteAllConditionSensor(Context context, long condition_id) {
        // The WHERE clause is built by concatenating the long id.
        new ConditionSensorTable().massDelete(context, Columns.PARENT_FKEY + " = " + condition_id);
    }

}
