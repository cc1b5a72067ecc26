package com.android.providers.telephony;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.providers.StandInProvider;

/**
 * Stand-in for the phone's SMS store at content://sms/ (not part of the app): an in-memory table
 * of messages (address, type 1 received / 2 sent, protocol null for SMS, date, body), newest
 * first, that notifies content://sms/ observers of each change. Register it with the authority
 * "sms".
 */
public class SmsProvider extends StandInProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sms/");

    @Override
    protected String table() {
        return "sms";
    }

    @Override
    protected String createSql() {
        return "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                + " type INTEGER, protocol INTEGER, date INTEGER, body TEXT)";
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs,
                sortOrder != null ? sortOrder : "date DESC, _id DESC");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
        // Unlike the real store, inserting at sms/inbox or sms/sent does not set type.
        return super.insert(CONTENT_URI, values);
    }
}
