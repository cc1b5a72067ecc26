package com.motorola.contextual.smartrules.db.business;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;

/**
 * Persistence of the actions of the rules in the action table.
 */
public class ActionPersistence extends ActionTable implements Constants, DbSyntax {

    private static final String TAG = ActionPersistence.class.getSimpleName();

    /**
     * Inserts an action.
     *
     * @return the URI of the new row, or null when the insert fails
     */
    public static Uri insertAction(Context context, ActionTuple actionTuple) {
        // Any exception from building the values or from the resolver is logged and turned into a
        // null return, so callers must check for null instead of catching.
        try {
            return context.getContentResolver().insert(Schema.ACTION_TABLE_CONTENT_URI,
                    new ActionTable().toContentValues(actionTuple));
        } catch (Exception e) {
            Log.e(TAG, "Insert to Action Table failed");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the actions that match the where clause.
     */
    public static void deleteAction(Context context, String whereClause) {
        // No selection arguments are passed, so any values in the where clause must be written
        // into it as SQL literals.
        context.getContentResolver().delete(Schema.ACTION_TABLE_CONTENT_URI, whereClause, null);
    }
}
