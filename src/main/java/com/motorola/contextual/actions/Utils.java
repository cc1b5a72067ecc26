package com.motorola.contextual.actions;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Utility methods shared by the actions
 */
public class Utils {

    /**
     * Checks whether a phone number belongs to a contact of the phone's address book.
     *
     * @param context is the context
     * @param number is the phone number
     * @return true when a contact has this number
     */
    public static boolean isKnownContact(Context context, String number) {
        if (number == null || number.trim().length() == 0) return false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[] { PhoneLookup._ID }, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
