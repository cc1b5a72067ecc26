package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS store at content://sms/ (not part of the app): an in-memory table
 * of messages (address, type 1 received / 2 sent, protocol null for SMS, date, body), newest
 * first, that notifies content://sms/ observers of each change. Register it with the authority
 * "sms".
 */
public class SmsProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://sms/");

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT,"
                        + " type INTEGER, protocol INTEGER, date INTEGER, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query("sms", projection, selection, selectionArgs,
                null, null, sortOrder != null ? sortOrder : "date DESC, _id DESC");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
        Uri rowUri = ContentUris.withAppendedId(CONTENT_URI,
                mHelper.getWritableDatabase().insertOrThrow("sms", null, values));
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update("sms", values, selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete("sms", selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return count;
    }
}
