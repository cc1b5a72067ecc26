package com.motorola.contextual.actions;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.PhoneLookup;

import com.motorola.contextual.debug.DebugTable;

import java.util.UUID;

/**
 * Utility methods shared by the actions
 */
public class Utils {

    /** The actions' component key in the debug log */
    private static final String COMP_KEY = "com.motorola.contextual.actions";
    private static final String COMP_NAME = "QuickActions";

    /**
     * @return a new key that ties a request to its response in the debug log
     */
    public static String generateReqRespKey() {
        // A random key, new on each call.
        return UUID.randomUUID().toString();
    }

    /**
     * Writes an action's message to the debug log, under the rule key and the action key.
     *
     * @param context is the context
     * @param ruleKey is the key of the rule the action belongs to
     * @param direction is in or out
     * @param fromTo tells where the message comes from and goes to
     * @param data is the message
     * @param reqResp is the request/response key
     * @param status is the state reported
     * @param actionKey is the action's key
     */
    public static void writeToDebugViewer(Context context, String ruleKey, String direction,
            String fromTo, String data, String reqResp, String status, String actionKey) {
        // DebugTable takes the direction before the rule key, unlike this method.
        DebugTable.writeToDebugViewer(context, direction, ruleKey, COMP_KEY, actionKey, fromTo,
                status, reqResp, COMP_NAME, null, data);
    }

    /**
     * @return true when the media content uri names an existing item
     */
    public static boolean isMediaPresent(Context context, Uri uri) {
        // A null cursor counts as no item.
        return hasRows(context.getContentResolver().query(uri, null, null, null, null));
    }

    /**
     * @return true when the playlists at the uri hold the one with this id
     */
    public static boolean isPlaylistPresent(Context context, Uri uri, String playlistId) {
        // The id goes in as a selection argument, not into the SQL text.
        return hasRows(context.getContentResolver().query(uri, null, BaseColumns._ID + " = ?",
                new String[] { playlistId }, null));
    }

    /**
     * The cursor is always closed here, so callers must not use it afterwards.
     */
    private static boolean hasRows(Cursor cursor) {
        if (cursor == null) return false;
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Checks whether a phone number belongs to a contact of the phone's address book.
     *
     * @param context is the context
     * @param number is the phone number
     * @return true when a contact has this number
     */
    public static boolean isKnownContact(Context context, String number) {
        // A blank number returns false without a query.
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
