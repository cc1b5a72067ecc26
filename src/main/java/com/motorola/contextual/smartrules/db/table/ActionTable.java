/*
 * Defines the Action table's CREATE TABLE SQL, its FkRule_id index, its content URI and its list
 * of column names, and converts ActionTuple objects to and from rows. toTuple expects cursor
 * column positions in COLUMN_NAMES order, the same array that getColumnNumbers passes on to
 * TableBase, and feeds them to the ActionTuple constructor in that order. toContentValues goes the
 * other way and is keyed by column name. The index SQL comes from placeholder replacement and
 * reads " CREATE INDEX ActionFkRule_idIndex ON Action (FkRule_id)"; that works only while the
 * names put in contain neither "table" nor "field".
 */
package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class defines the schema for the action table.
 */
public class ActionTable extends TableBase implements Constants {
    /**
     * Action column definitions.
     */
    public interface Columns extends TableBase.Columns {
        /**
         * The rule row that owns this action. CREATE_TABLE_SQL makes it NOT NULL and a foreign key
         * to Rule._id, and the FkRule_id index is built on it.
         */
        public static final String PARENT_FKEY = "FkRule_id";
        /**
         * Stored as an INTEGER flag, and the conflict query in Conflicts counts an action only
         * when this equals 1.
         */
        public static final String ENABLED = "EnabledAct";
        /**
         * Conflicts with Type.ACTIVE_ONLY also requires this to be 1.
         */
        public static final String ACTIVE = "ActiveAct";
        /**
         * The ACTIVE_ONLY conflict query sorts on this column descending, so a row with 1 comes
         * before rows with 0. The rule's LastActDT breaks ties.
         */
        public static final String CONFLICT_WINNER_FLAG = "ConfWinner";
        public static final String ON_MODE_EXIT = "OnModeExit";
        public static final String SUGGESTED_STATE = "ActSuggState";
        public static final String SUGGESTED_REASON = "ActSuggReason";
        public static final String ACTION_DESCRIPTION = "ActDesc";
        /**
         * Conflicts matches this column with ActPubKey = ? to find the rules that drive the same
         * publisher.
         */
        public static final String ACTION_PUBLISHER_KEY = "ActPubKey";
        public static final String MODALITY = "ActModality";
        public static final String STATE_MACHINE_NAME = "StateMach";
        public static final String TARGET_STATE = "ActTargetState";
        public static final String URI_TO_FIRE_ACTION = "ActUri";
        public static final String ACTIVITY_INTENT = "ActActivityIntent";
        public static final String ACTION_SYNTAX = "ActSyntax";
        /**
         * Held as a long in ActionTuple and stored as an INTEGER; clearLastFiredDateTime sets it
         * to 0.
         */
        public static final String LAST_FIRED_DATE_TIME = "LastFiredDT";
        public static final String ACT_FAIL_MSG = "ActFailMsg";
        public static final String ICON = "ActIcon";
    }

    /**
     * Abbreviation for the table
     */
    public static final String SQL_REF = " a";

    /**
     * Table name definition
     */
    public static final String TABLE_NAME = "Action";

    /**
     * Create SQL definition
     */
    public static final String CREATE_TABLE_SQL =
        " CREATE TABLE Action ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FkRule_id INTEGER NOT NULL,"
        + " EnabledAct INTEGER,"
        + " ActiveAct INTEGER,"
        + " ConfWinner INTEGER,"
        + " OnModeExit INTEGER,"
        + " ActSuggState INTEGER,"
        + " ActSuggReason TEXT,"
        + " ActDesc TEXT,"
        + " ActPubKey TEXT,"
        + " ActModality INTEGER,"
        + " StateMach TEXT,"
        + " ActTargetState TEXT,"
        + " ActUri TEXT,"
        + " ActActivityIntent TEXT,"
        + " ActSyntax TEXT,"
        + " LastFiredDT INTEGER,"
        + " ActFailMsg TEXT,"
        + " ActIcon TEXT,"
        + " FOREIGN KEY (FkRule_id)  REFERENCES Rule (_id))";

    /** the foreign key column name other tables use to reference this table */
    public static final String COL_FK_ROW_ID = "FkAction_id";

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
        Columns.ACTIVE,
        Columns.CONFLICT_WINNER_FLAG,
        Columns.ON_MODE_EXIT,
        Columns.SUGGESTED_STATE,
        Columns.SUGGESTED_REASON,
        Columns.ACTION_DESCRIPTION,
        Columns.ACTION_PUBLISHER_KEY,
        Columns.MODALITY,
        Columns.STATE_MACHINE_NAME,
        Columns.TARGET_STATE,
        Columns.URI_TO_FIRE_ACTION,
        Columns.ACTIVITY_INTENT,
        Columns.ACTION_SYNTAX,
        Columns.LAST_FIRED_DATE_TIME,
        Columns.ACT_FAIL_MSG,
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
        // Other tables reference an action through a column named FkAction_id, not through this
        // table's FkRule_id.
        return COL_FK_ROW_ID;
    }

    /**
     * See {@link TableBase#toTuple(Cursor, int[])}
     */
    @Override
    public ActionTuple toTuple(Cursor cursor, int[] tupleColNos) {
        // ix counts the values read, and each read advances it, so argument n takes the column at
        // tupleColNos[n]. The getLong, getInt and getString calls must follow the types of the
        // constructor's parameters.
        int ix = 0;
        ActionTuple tuple = new ActionTuple(
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]));
        // After the 19 reads ix is 19. A longer array fails here with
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
        // A tuple that is not an ActionTuple gets this map back still empty.
        ContentValues values = new ContentValues();
        if (aTuple instanceof ActionTuple) {
            ActionTuple t = (ActionTuple) aTuple;
            // An _id of 0 or less is left out, so on insert AUTOINCREMENT picks the key; a
            // positive id is written as given.
            if (t.get_id() > 0) {
                values.put(Columns._ID, Long.valueOf(t.get_id()));
            }
            // Each put is keyed by column name, so their order does not matter. All 18 non-id
            // columns are always written, including null strings and zero flags.
            values.put(Columns.PARENT_FKEY, t.getParentFk());
            values.put(Columns.ENABLED, t.getEnabled());
            values.put(Columns.ACTIVE, t.getActive());
            values.put(Columns.CONFLICT_WINNER_FLAG, t.getConfWinner());
            values.put(Columns.ON_MODE_EXIT, t.getOnExitModeFlag());
            values.put(Columns.SUGGESTED_STATE, t.getSuggState());
            values.put(Columns.SUGGESTED_REASON, t.getSuggReason());
            values.put(Columns.ACTION_DESCRIPTION, t.getDescription());
            values.put(Columns.ACTION_PUBLISHER_KEY, t.getPublisherKey());
            values.put(Columns.MODALITY, t.getModality());
            values.put(Columns.STATE_MACHINE_NAME, t.getStateMachineName());
            values.put(Columns.TARGET_STATE, t.getTargetState());
            values.put(Columns.URI_TO_FIRE_ACTION, t.getUri());
            values.put(Columns.ACTIVITY_INTENT, t.getActivityIntent());
            values.put(Columns.ACTION_SYNTAX, t.getActionSyntax());
            values.put(Columns.LAST_FIRED_DATE_TIME, t.getLastFiredDateTime());
            values.put(Columns.ACT_FAIL_MSG, t.getActFailMsg());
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
