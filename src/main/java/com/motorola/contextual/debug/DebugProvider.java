/*
 * Stores the debug log in its own SQLite file, debug.db, and serves it through a content provider
 * that ignores the URI's path, so every call works on DebugTable's one table. The database is
 * opened through SchemaOpenHelper, which runs DebugTable.CREATE_TABLE_SQL when the file is first
 * created. DebugTable.write inserts rows through the content resolver, and queries register for
 * change notifications on their URI so that an insert's notifyChange reaches them.
 */
package com.motorola.contextual.debug;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.db.SchemaOpenHelper;

/**
 * Serves the debug log at DebugTable.DEBUG_DB_URI.
 */
public class DebugProvider extends ContentProvider {

    /**
     * A file of its own, apart from the rules database smartrules.db.
     */
    private static final String DATABASE_NAME = "debug.db";

    /**
     * Returned for every URI, since the provider serves a single directory of rows.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.motorola.contextual.debug";


    private SchemaOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; the table is created on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new SchemaOpenHelper(getContext(), DATABASE_NAME, DebugTable.CREATE_TABLE_SQL);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return CONTENT_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(DebugTable.TABLE_NAME, projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow throws on failure instead of returning -1; DebugTable.write catches and
        // logs it.
        long id = mHelper.getWritableDatabase().insertOrThrow(DebugTable.TABLE_NAME, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(DebugTable.TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(DebugTable.TABLE_NAME, selection, selectionArgs);
    }
}
