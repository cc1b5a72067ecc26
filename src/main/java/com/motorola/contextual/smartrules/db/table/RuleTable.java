/*
 * Defines the Rule table: its column names, the SQL that creates it, its content URI and the
 * conversions between its rows and RuleTuple. Reading goes through getColumnNumbers, which maps
 * COLUMN_NAMES to cursor indices, then toTuple, which reads those indices in the same order into
 * RuleTuple's constructor; writing goes through toContentValues. COLUMN_NAMES, the getter sequence
 * in toTuple and the RuleTuple constructor all share one order, so adding or moving a column means
 * changing all three together with CREATE_TABLE_SQL. decodeToDrawable turns the stored icon text
 * back into an image.
 */
package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class defines the schema for the rule table.
 */
public class RuleTable extends TableBase implements Constants {
    /**
     * Rule column definitions.
     */
    public interface Columns extends TableBase.Columns {
        /**
         * These constants are the stored column names. CREATE_TABLE_SQL spells the same names as
         * literals, so renaming a constant here without editing that SQL leaves the two out of
         * step.
         */
        public static final String ENABLED = "Ena";
        /**
         * Created as REAL and read with getFloat into the float rank.
         */
        public static final String RANK = "Rank";
        public static final String KEY = "Key";
        public static final String ACTIVE = "Act";
        /** 0 automatic, 1 manual */
        public static final String RULE_TYPE = "Manual";
        public static final String SOURCE = "Source";
        public static final String COMMUNITY_RATING = "CommRating";
        public static final String COMMUNITY_AUTHOR = "CommAuthor";
        /**
         * RuleTuple.isSample and isSuggested compare this text with "s".
         */
        public static final String FLAGS = "Flags";
        public static final String NAME = "Name";
        public static final String DESC = "Description";
        public static final String TAGS = "Tags";
        public static final String CONDITIONS = "Conds";
        public static final String INFERENCE_LOGIC = "InferLogic";
        public static final String INFERENCE_STATUS = "InferStatus";
        public static final String SUGGESTED_STATE = "SuggState";
        public static final String SUGGESTED = "Suggested";
        /**
         * An INTEGER column that toTuple reads with getLong, unlike Silent beside it, which is
         * read with getInt.
         */
        public static final String LIFECYCLE = "Lifecycle";
        public static final String SILENT = "Silent";
        public static final String VSENSOR = "RuleVSensor";
        public static final String RULE_SYNTAX = "RuleSyntax";
        public static final String LAST_ACTIVE_DATE_TIME = "LastActDT";
        public static final String LAST_INACTIVE_DATE_TIME = "LastInactDT";
        public static final String CREATED_DATE_TIME = "CreatedDT";
        public static final String LAST_EDITED_DATE_TIME = "LastEditedDT";
        public static final String ICON = "RuleIcon";
        /**
         * Read with getLong. It defaults to 0 when an insert leaves it out, but toContentValues
         * always supplies it.
         */
        public static final String SAMPLE_FK_OR_COUNT = "SampleFkOrCount";
    }

    /**
     * Abbreviation for the table
     */
    public static final String SQL_REF = " r";

    /**
     * Table name definition
     */
    public static final String TABLE_NAME = "Rule";

    /**
     * Create SQL definition
     */
    public static final String CREATE_TABLE_SQL =
        " CREATE TABLE Rule ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " Ena INTEGER DEFAULT 0,"
        + " Rank REAL DEFAULT 0,"
        + " Key TEXT,"
        + " Act INTEGER DEFAULT 0,"
        + " Manual INTEGER DEFAULT 0,"
        + " Source INTEGER DEFAULT 0,"
        + " CommRating INTEGER DEFAULT 0,"
        + " CommAuthor TEXT,"
        + " Flags TEXT,"
        + " Name TEXT,"
        + " Description TEXT,"
        + " Tags TEXT,"
        + " Conds TEXT,"
        + " InferLogic TEXT,"
        + " InferStatus TEXT,"
        + " SuggState INTEGER DEFAULT 0,"
        + " Suggested TEXT,"
        + " Lifecycle INTEGER DEFAULT 0,"
        + " Silent INTEGER DEFAULT 0,"
        + " RuleVSensor TEXT,"
        + " RuleSyntax TEXT,"
        + " LastActDT INTEGER DEFAULT 0,"
        + " LastInactDT INTEGER DEFAULT 0,"
        + " CreatedDT INTEGER DEFAULT 0,"
        + " LastEditedDT INTEGER DEFAULT 0,"
        + " RuleIcon TEXT,"
        + " SampleFkOrCount INTEGER DEFAULT 0)";

    /** the foreign key column name other tables use to reference this table */
    public static final String COL_FK_ROW_ID = "FkRule_id";

    /**
     * Content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");

    /**
     * Column aliases, in the order of the tuple constructor's parameters
     */
    private static final String[] COLUMN_NAMES = new String[] {
        Columns._ID,
        Columns.ENABLED,
        Columns.RANK,
        Columns.KEY,
        Columns.ACTIVE,
        Columns.RULE_TYPE,
        Columns.SOURCE,
        Columns.COMMUNITY_RATING,
        Columns.COMMUNITY_AUTHOR,
        Columns.FLAGS,
        Columns.NAME,
        Columns.DESC,
        Columns.TAGS,
        Columns.CONDITIONS,
        Columns.INFERENCE_LOGIC,
        Columns.INFERENCE_STATUS,
        Columns.SUGGESTED_STATE,
        Columns.SUGGESTED,
        Columns.LIFECYCLE,
        Columns.SILENT,
        Columns.VSENSOR,
        Columns.RULE_SYNTAX,
        Columns.LAST_ACTIVE_DATE_TIME,
        Columns.LAST_INACTIVE_DATE_TIME,
        Columns.CREATED_DATE_TIME,
        Columns.LAST_EDITED_DATE_TIME,
        Columns.ICON,
        Columns.SAMPLE_FK_OR_COUNT
    };

    /**
     * Returns a copy of column names for this table. Altering
     * values in the member array should have no effect.
     *
     * @return Array of column names.
     */
    public static String[] getColumnNames() {
        // The copy keeps the order toTuple reads, so a caller can use it as a projection whose
        // columns toTuple accepts.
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
    public RuleTuple toTuple(Cursor cursor, int[] tupleColNos) {
        // ix walks tupleColNos in step with the constructor's parameters: entry 0 is the cursor
        // index of _id, entry 2 that of Rank read with getFloat, and entry 27 that of
        // SampleFkOrCount. Java evaluates arguments left to right, so each ix++ advances once per
        // parameter in that order.
        int ix = 0;
        RuleTuple tuple = new RuleTuple(cursor.getLong(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getFloat(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getInt(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]),
                cursor.getString(tupleColNos[ix++]),
                cursor.getLong(tupleColNos[ix++]));
        // The 28 reads leave ix at 28. A shorter array, say 27 entries, already fails on the last
        // read with ArrayIndexOutOfBoundsException; this check catches a longer one, whose extra
        // entries would otherwise be silently ignored.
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
        // A tuple of any other type, or null, yields empty values, since instanceof is false for
        // both.
        ContentValues values = new ContentValues();
        if (aTuple instanceof RuleTuple) {
            RuleTuple t = (RuleTuple) aTuple;
            // A tuple not yet stored has _id -1, and one with _id 0 is also skipped, so an insert
            // lets AUTOINCREMENT assign the id. A stored tuple carries its id into the values.
            if (t.get_id() > 0) {
                values.put(Columns._ID, Long.valueOf(t.get_id()));
            }
            // Every other column is put on each call, null Strings included, so an update built
            // from these values overwrites all columns of the matched rows, not just changed ones.
            values.put(Columns.ENABLED, t.getEnabled());
            values.put(Columns.RANK, t.getRank());
            values.put(Columns.KEY, t.getKey());
            values.put(Columns.ACTIVE, t.getActive());
            values.put(Columns.RULE_TYPE, t.getRuleType());
            values.put(Columns.SOURCE, t.getSource());
            values.put(Columns.COMMUNITY_RATING, t.getCommunityRating());
            values.put(Columns.COMMUNITY_AUTHOR, t.getCommunityAuthor());
            values.put(Columns.FLAGS, t.getFlags());
            values.put(Columns.NAME, t.getName());
            values.put(Columns.DESC, t.getDesc());
            values.put(Columns.TAGS, t.getTags());
            values.put(Columns.CONDITIONS, t.getConditions());
            values.put(Columns.INFERENCE_LOGIC, t.getInferLogic());
            values.put(Columns.INFERENCE_STATUS, t.getInferStatus());
            values.put(Columns.SUGGESTED_STATE, t.getSuggState());
            values.put(Columns.SUGGESTED, t.getSuggested());
            // lifecycle is a long, so it goes in as a Long for the INTEGER column.
            values.put(Columns.LIFECYCLE, t.getLifecycle());
            values.put(Columns.SILENT, t.getSilent());
            values.put(Columns.VSENSOR, t.getVSensor());
            values.put(Columns.RULE_SYNTAX, t.getRuleSyntax());
            values.put(Columns.LAST_ACTIVE_DATE_TIME, t.getLastActiveDateTime());
            values.put(Columns.LAST_INACTIVE_DATE_TIME, t.getLastInactiveDateTime());
            values.put(Columns.CREATED_DATE_TIME, t.getCreatedDateTime());
            values.put(Columns.LAST_EDITED_DATE_TIME, t.getLastEditedDateTime());
            values.put(Columns.ICON, t.getIcon());
            values.put(Columns.SAMPLE_FK_OR_COUNT, t.getSampleFkOrCount());
        }
        return values;
    }

    /**
     * See {@link TableBase#getColumnNumbers(Cursor, String)}
     */
    @Override
    public int[] getColumnNumbers(Cursor cursor, @SuppressWarnings("unused") String sqlReference) {
        // The alias is ignored and columns are found by bare name, so a cursor must contain all 28
        // names in COLUMN_NAMES. Any missing one throws IllegalArgumentException from
        // getColumnIndexOrThrow.
        return TableBase.getColumnNumbers(cursor, COLUMN_NAMES);
    }

    /**
     * Decodes a rule icon that is stored as a Base64 encoded image.
     *
     * @param cursor positioned on a rule row
     * @param ix the column number of the icon
     * @return the icon, or null when the column holds no image
     */
    public static Drawable decodeToDrawable(Cursor cursor, int ix) {
        // The icon column holds Base64 text of an encoded image, the same text that
        // toContentValues writes from RuleTuple's icon.
        String iconStr = cursor.getString(ix);
        if (iconStr == null) return null;
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch below
            // turns into null rather than letting it reach the caller.
            byte[] bytes = Base64.decode(iconStr, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image format it can read, for
            // example valid Base64 of plain text.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
