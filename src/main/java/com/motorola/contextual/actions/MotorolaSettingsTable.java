/*
 * Reads and writes boolean values in a settings table served by a separate content provider. Rows
 * are picked with a where clause the caller supplies. updateSettings inserts a name/value row when
 * the clause matches nothing and otherwise updates the matching rows. getSetting returns true only
 * when the first matching row's value column holds 1.
 */
package com.motorola.contextual.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class MotorolaSettingsTable {

    private static final Uri SETTINGS_CONTENT_URI = Uri.parse("content://com.motorola.android.providers.settings/settings");

    public static class Columns implements BaseColumns {

        /**
         * The name of the setting.
         */
        public static final String NAME = "name";

        /** The identifier for the row.
         */
        public static final String ID = "_id";

        /**
         * The value of the setting.
         */
        public static final String VALUE = "value";
    }

    public static boolean updateSettings(Context ct, String whichSetting,String key,
            boolean value) {

        boolean result = false;

        ContentResolver cr = ct.getContentResolver();
        //check for the row
        Cursor c = cr.query(SETTINGS_CONTENT_URI, null, whichSetting, null,Columns.ID);
        // When the query returns no cursor, nothing is written and false is returned.
        if( c != null){
            ContentValues values = new ContentValues();
            values.put(Columns.NAME, key);
            values.put(Columns.VALUE, value);

            int dbCount = c.getCount();
            // The cursor is used only to learn whether any row matches; zero matches means a new
            // row is inserted, and the result becomes true once insert is called.
            if( 0 == dbCount ){
                cr.insert(SETTINGS_CONTENT_URI, values);
                result = true;
            } else {
                int rows = cr.update(SETTINGS_CONTENT_URI, values, whichSetting, null);
                // The update uses the same where clause as the query, and reports success only if
                // at least one row changed.
                if( rows <= 0 ){
                    result = false;
                } else {
                    result = true;
                }
            }
            c.close();
        }
        return result;
    }

    public static boolean getSetting(Context ct, String whichSetting) {

        boolean state = false;
        ContentResolver cr = ct.getContentResolver();
        //check for the row
        Cursor c = cr.query(SETTINGS_CONTENT_URI, null, whichSetting, null,Columns.ID);
        if( c != null){
            // On an empty cursor moveToFirst fails, but the count check below stops the read, so
            // state stays false.
            c.moveToFirst();
            if( c.getCount() > 0 ) {
                int valCol = c.getColumnIndexOrThrow(Columns.VALUE);
                // Any value other than 1, including 0, reads as false.
                if( c.getInt(valCol) == 1 ){
                    state = true;
                } else {
                    state = false;
                }
            }
            c.close();
        }
        return state;
    }

}
