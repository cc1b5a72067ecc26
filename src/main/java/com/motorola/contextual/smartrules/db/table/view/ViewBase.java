package com.motorola.contextual.smartrules.db.table.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;

/**
 * Base of the views of the rules database; they are read through the rules database provider.
 */
public abstract class ViewBase implements Constants {

    /**
     * @return the name of the view
     */
    public abstract String getViewName();

    /**
     * Queries the view.
     *
     * @return the cursor over all columns of the matching rows, or null when the query fails
     */
    public Cursor fetchWhere(Context context, String whereClause, String orderByClause) {
        // The URI is rebuilt on every call with a trailing slash, in the same form as
        // RuleTable.CONTENT_URI. No selection arguments are passed, so values go inline in the
        // where clause.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + getViewName() + "/");
        return context.getContentResolver().query(uri, null, whereClause, null, orderByClause);
    }
}
