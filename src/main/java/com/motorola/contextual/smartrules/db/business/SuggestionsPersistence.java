package com.motorola.contextual.smartrules.db.business;

import android.content.Context;
import android.database.Cursor;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;

/**
 * Persistence of the suggested rules.
 */
public class SuggestionsPersistence implements Constants, DbSyntax {

    /**
     * @return the number of suggested rules that the user has not accepted yet
     */
    public static int getCount(Context context) {
        // Both filter values are bound as strings. A null cursor counts as zero, and a real cursor
        // is closed on every path.
        Cursor cursor = context.getContentResolver().query(Schema.RULE_TABLE_CONTENT_URI,
                new String[] {"_id"}, "Flags = ? AND Source = ?", new String[] {"s", "3"}, null);
        if (cursor == null) return 0;
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
