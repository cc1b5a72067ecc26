package com.android.providers.contacts;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.android.providers.StandInProvider;

/**
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"): phone numbers as
 * rows of the data table, read through data/phones, data/phones/filter/<text> (names starting
 * with the text or numbers holding it) and phone_lookup/<number>.
 */
public class ContactsProvider2 extends StandInProvider {

    @Override
    protected String table() {
        return "data";
    }

    @Override
    protected String createSql() {
        return "CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2', data1 TEXT,"
                + " data2 INTEGER DEFAULT 2, in_visible_group INTEGER DEFAULT 1)";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String path = uri.getPath();
        String text = uri.getLastPathSegment();
        if (path.startsWith("/phone_lookup/")) {
            // the lookup names the number column "number"
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals("number")) projection[i] = "data1 AS number";
            }
            // This matches the text exactly, while the real lookup also matches the number written
            // in another format.
            selection = "data1 = ?";
            selectionArgs = new String[] { text };
        } else if (path.startsWith("/data/phones/filter/")) {
            selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ? OR data1 LIKE ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { text + "%", "%" + text + "%" });
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
