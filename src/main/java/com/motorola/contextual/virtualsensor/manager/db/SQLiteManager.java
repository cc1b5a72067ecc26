package com.motorola.contextual.virtualsensor.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.motorola.contextual.smartrules.db.SchemaOpenHelper;
import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;

/**
 * A handle on the virtual sensor database (virtualsensor.db). All handles share one database
 * connection that stays open for the process, so closing a handle never closes the database
 * under a cursor that a query returned.
 */
public class SQLiteManager implements DbSyntax, Constants {

    private static final String TAG = SQLiteManager.class.getSimpleName();
    /**
     * SQLiteDatabase.query takes the bare count and adds the keyword itself, so " LIMIT 5" becomes
     * "5".
     */
    private static final String LIMIT = "LIMIT";

    private static SchemaOpenHelper sHelper;
    private static Context sAppContext;

    private final SQLiteDatabase mDb;
    /**
     * Per handle only; close(tag) clears it, but the shared database stays open.
     */
    private boolean mOpen = true;


    private SQLiteManager(SQLiteDatabase db) {
        mDb = db;
    }

    // one helper, and so one connection, for the application
    private static synchronized SchemaOpenHelper getHelper(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context gets a helper of its own in place of the old one. Being
        // synchronized, two threads never both create one.
        if (sHelper == null || sAppContext != appContext) {
            sHelper = new SchemaOpenHelper(appContext, DATABASE_NAME, VirtualSensorTable.CREATE_TABLE_SQL);
            sAppContext = appContext;
        }
        return sHelper;
    }

    /**
     * Opens the database for writing.
     * @param context - A context
     * @param tag - the caller, for the log
     * @return the handle
     */
    public static SQLiteManager openForWrite(Context context, String tag) {
        if (LOG_VERBOSE) Log.v(TAG, "openForWrite " + tag);
        return new SQLiteManager(getHelper(context).getWritableDatabase());
    }

    /**
     * Opens the database for reading.
     * @param context - A context
     * @param cursorOpen - true if the caller hands on a cursor that outlives this handle
     * @param tag - the caller, for the log
     * @return the handle
     */
    public static SQLiteManager openForRead(Context context, boolean cursorOpen, String tag) {
        // cursorOpen only reaches the log; no handle ever closes the database, so a returned
        // cursor stays readable either way.
        if (LOG_VERBOSE) Log.v(TAG, "openForRead " + tag + " cursorOpen=" + cursorOpen);
        return new SQLiteManager(getHelper(context).getReadableDatabase());
    }

    public long insertOrThrow(String table, ContentValues values) {
        return mDb.insertOrThrow(table, null, values);
    }

    /**
     * Queries the table; the limit comes as " LIMIT n".
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        if (limit != null) {
            limit = limit.replace(LIMIT, "").trim();
        }
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDb.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean isOpen() {
        // False after close(tag) even though the shared database is still open.
        return mOpen && mDb.isOpen();
    }

    /**
     * Closes this handle; the shared database stays open for the cursors still reading it.
     * @param tag - the caller, for the log
     */
    public void close(String tag) {
        if (LOG_VERBOSE) Log.v(TAG, "close " + tag);
        // mDb is left open, because other handles and their cursors share the connection.
        mOpen = false;
    }
}
