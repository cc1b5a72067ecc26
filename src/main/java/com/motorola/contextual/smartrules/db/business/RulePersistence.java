package com.motorola.contextual.smartrules.db.business;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

/**
 * Persistence of the rules in the rule table.
 */
public class RulePersistence extends RuleTable implements Constants, DbSyntax {

    private static final String TAG = RulePersistence.class.getSimpleName();

    /**
     * Inserts a rule.
     *
     * @return the URI of the new row, or null when the insert fails
     */
    public static Uri insertRule(Context context, RuleTuple ruleTuple) {
        // Any exception is logged and turned into a null return, so callers must check for null.
        try {
            return context.getContentResolver().insert(Schema.RULE_TABLE_CONTENT_URI,
                    new RuleTable().toContentValues(ruleTuple));
        } catch (Exception e) {
            Log.e(TAG, "Insert to Rule Table failed");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Updates the rules that match the where clause.
     *
     * @return the number of rows updated
     */
    public static int updateRule(Context context, ContentValues values, String whereClause) {
        // No selection arguments are passed, so values must be written into the where clause as
        // SQL literals. The count returned is zero when nothing matches.
        return context.getContentResolver().update(Schema.RULE_TABLE_CONTENT_URI, values, whereClause, null);
    }
}
