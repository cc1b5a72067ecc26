/*
 * Serves as the base for the inference manager's tables. It maps a content URI to the matching
 * table object, then runs delete, insert, query and update against the subclass's table name on a
 * database the caller supplies. Subclasses provide only the name and the content URI. Delete,
 * insert and update lock on the database object, so callers that share one instance write one at a
 * time. Query returns a cursor registered for change notification on the table's URI, and each
 * method rejects a null database with IllegalArgumentException.
 */
package com.motorola.contextual.smartrules.inferencemanager.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants;

import java.util.HashMap;

public abstract class TableBase implements DbSyntax, Constants.InferenceConstants {

    public final static String AUTHORITY = "com.motorola.contextual.smartrules.inferencemanager";

    /**
     * Built once in the static block. match returns NO_MATCH for any URI whose authority and path
     * are not one of the two registered pairs.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private interface UriMatch {
        public static final int TABLE_LOGIC = 1;
        public static final int TABLE_NEXT = 2;
    }

    /**
     * The constructor replaces this with the caller string, so the field names the caller rather
     * than this class.
     */
    public String TAG = TableBase.class.getSimpleName();

    protected Context mContext = null;

    static {
        sUriMatcher.addURI(AUTHORITY, InferenceTable.TABLE_NAME, UriMatch.TABLE_LOGIC);
        sUriMatcher.addURI(AUTHORITY, NextTable.TABLE_NAME, UriMatch.TABLE_NEXT);
    }

    public TableBase(Context context, String caller) {
        mContext = context;
        TAG = caller;
    }

    public abstract String getTableName();

    public abstract Uri getContentUri();

    /**
     * Returns null when the URI matches neither table, so callers must check the result before
     * using it. Each call creates a new table object.
     */
    public static TableBase getTable(Context context, String caller, Uri uri) {
        TableBase tb = null;
        switch (sUriMatcher.match(uri)) {

        case UriMatch.TABLE_LOGIC:
            tb = new InferenceTable(context, caller);
            break;
        case UriMatch.TABLE_NEXT:
            tb = new NextTable(context, caller);
            break;
        }
        return tb;
    }

    public int delete(SQLiteDatabase db, Uri uri, String selection,
            String[] selectionArgs) {

        if (db == null) {
                throw new IllegalArgumentException("db cannot be null");
            }

        int count;
        synchronized (db) {
            count = db.delete(getTableName(), selection, selectionArgs);
        }

        return count;
    }

    public Uri insert(SQLiteDatabase db, Uri uri, ContentValues values) {

        if (db == null) {
            throw new IllegalArgumentException("db cannot be null");
        }

        long rowId;
        Uri returnUri;

        // Insert the new row, will return the row number if successful
        synchronized (db) {
            // SQLiteDatabase.insert returns -1 on failure, for example on a duplicate UNIQUE
            // value. The second argument is the null-column hack, which lets an empty values set
            // still insert a row.
            rowId = db.insert(getTableName(), " ", values);
        }

        // If the insert succeeded, the rowId exists, and returns the new entry's content:// URI
        if (rowId > 0) {
            // Example: row id 7 on the logic table yields that table's content URI with /7
            // appended.
            returnUri = ContentUris.withAppendedId(getContentUri(), rowId);
        } else {
            // If the insert didn't succeed, then the rowId is <= 0. Throws an exception.
            throw new SQLException("Failed to insert row into " + getTableName());
        }

        return returnUri;
    }

    public Cursor query(SQLiteDatabase db, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, HashMap<String, String> projectionMap) {

        if (db == null) {
            throw new IllegalArgumentException("db cannot be null");
        }
        Cursor c;

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());
        // The map rewrites requested column names before the SQL is built. A null map leaves the
        // names unmapped.
        qb.setProjectionMap(projectionMap);

        // Perform the query
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if (c != null) {
            // Registers the cursor to be told of changes notified on this table's URI, so whoever
            // holds it can requery when a change is reported there.
            c.setNotificationUri(mContext.getContentResolver(), getContentUri());
        }

        return c;
    }

    public int update(SQLiteDatabase db, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {

        if (db == null) {
            throw new IllegalArgumentException("db cannot be null");
        }

        int count;

        synchronized (db) {
            count = db.update(getTableName(), values, selection, selectionArgs);
        }

        return count;
    }
}
