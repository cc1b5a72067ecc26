/*
 * Exposes an inference database through the content provider interface. onCreate prepares a helper
 * for a database file created from two table definitions, and each query, insert, update or delete
 * first resolves the URI to a table object that performs the operation. Reads use the readable
 * database and writes the writable one, and writes notify observers of the URI.
 */
package com.motorola.contextual.smartrules.inferencemanager.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.db.SchemaOpenHelper;

/**
 * Serves the inference database at content://com.motorola.contextual.smartrules.inferencemanager/
 * {logic,next}; each call goes to the {@link TableBase} that the URI names.
 */
public class InferenceProvider extends ContentProvider {

    private static final String DATABASE_NAME = "inference.db";


    /**
     * Set in onCreate, which the platform calls before any query or write reaches this provider.
     */
    private SchemaOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SchemaOpenHelper(getContext(), DATABASE_NAME, InferenceTable.CREATE_TABLE_SQL,
                NextTable.CREATE_TABLE_SQL);
        return true;
    }

    /**
     * @throws IllegalArgumentException for a URI that names no table
     */
    private TableBase getTable(Uri uri) {
        TableBase table = TableBase.getTable(getContext(), TableBase.class.getSimpleName(), uri);
        // A URI naming no table stops every operation here, before any database is opened.
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + TableBase.AUTHORITY + "." + getTable(uri).getTableName();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return getTable(uri).query(mHelper.getReadableDatabase(), uri, projection, selection,
                selectionArgs, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri rowUri = getTable(uri).insert(mHelper.getWritableDatabase(), uri, values);
        // Insert notifies on every call, whereas update and delete below notify only when at least
        // one row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getTable(uri).update(mHelper.getWritableDatabase(), uri, values, selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getTable(uri).delete(mHelper.getWritableDatabase(), uri, selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
