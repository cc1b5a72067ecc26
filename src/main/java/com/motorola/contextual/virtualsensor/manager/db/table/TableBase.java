package com.motorola.contextual.virtualsensor.manager.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.db.DbSyntax;
import com.motorola.contextual.virtualsensor.manager.db.SQLiteManager;

/**
 * TableBase is base abstract class to define interfaces to be implemented by all data base tables
 * in VSM.
 */
public abstract class TableBase implements DbSyntax, Constants {

	/**
	 * TABLE column constants for tables to extend.
	 */
	public interface Columns extends BaseColumns {
		/**
		 * selected duplication option on how to handle duplicates
		 */
        public static final String REUSE_DUPLICATES = "ReuseDuplicates";
	}

	/**
	 * DB open error string
	 */
	static final String DB_OPEN_ERROR = "Db open failed here.";
	private static final String TAG = "TableBase";

	/**
	 * Inserts rows into db table specified by ContentValues values
	 * @param context - A context
	 * @param values - ContentValues for insertion.
	 * @return rowId or -ve value upon failure.
	 */
    public long insert(final Context context, final ContentValues values) {
        // Stays -1 when insertOrThrow throws; the exception is logged and not rethrown.
        long result = -1;
        SQLiteManager db = null;
        // The same tag string is passed to the matching close.
        db = SQLiteManager.openForWrite(context, "TableBase.0");
        try {

            try {
                synchronized (db) {
                    result = db.insertOrThrow(this.getTableName(), values);
                }
            } catch (Exception e) {
                Log.e(TAG, ".insert failed, values=" + values.toString());
                e.printStackTrace();
            }

        } finally {
            if (db != null) {
                db.close("TableBase.0");
            }
        }
        return result;
    }

    /**
     * Queries the table and closes the DB afterwards.
     *
     * @param context - A context
     * @param projection - a String array of projection argument. If the array is null, all the columns are returned.
     * @param whereClause - the where clause.
     * @param selectionArgs - The selection args.
     * @param orderByClause - The order by clause.
     * @param limit - The limit clause.
     * @return Cursor. The cursor returned by the query.
     */
    public Cursor fetchWhere(final Context context, 
    						 final String[] projection, 
    						 final String whereClause, 
    						 final String[] selectionArgs, 
    						 final String orderByClause, 
    						 final int limit) {
    	// This overload closes the database after the query. Callers that read the cursor
    	// afterwards use the other overload with close set to false, as Provider does.
    	return fetchWhere(context, true, projection, whereClause, selectionArgs, orderByClause, limit);
    }
    
    /**
     * Queries the table, and closes the DB afterwards if the argument 'close' is TRUE.
     *
     * @param context - A context
     * @param close - true if the DB needs to be closed after the query
     * @param projection - a String array of projection argument. If the array is null, all the columns are returned.
     * @param whereClause - the where clause.
     * @param selectionArgs - The selection args.
     * @param orderByClause - The order by clause.
     * @param limit - The limit clause.
     * @return Cursor. The cursor returned by the query.
     */
    public Cursor fetchWhere(final Context context, 
    						 final boolean    close,
    						 final String[] projection, 
                             final String whereClause, 
                             final String[] selectionArgs,
                             final String orderByClause, 
                             final int limit) {

        Cursor result = null;
        String limitstr = null;
        // The inverse of close is passed to openForRead.
        SQLiteManager db  = SQLiteManager.openForRead(context, !close, "TableBase.6");

        try {
            // Append a limit clause if a positive limit is provided
            if (limit > 0) {
                limitstr = " LIMIT " + limit;
            }

            result = db.query(getTableName(),
                              projection,
                              whereClause,
                              selectionArgs,
                              null,
                              null,
                              orderByClause,
                              limitstr);

        } catch (Exception e) {
            // On failure the handle is closed even when close is false, and null is returned.
            e.printStackTrace();
            if (db != null) {
                db.close("TableBase.6");
            }
        } finally {
            if ((db != null) && close) {
                db.close("TableBase.6");
            }
        }

        return result;
    }

    /**
     * Updates rows specified by values db table specified by uri and selection and selectionArgs.
     * The synchronization of this method ensures that consequential updates occur in the order in which they are scheduled.
     * @param context - A context
     * @param values - ContentValues for updation.
     * @param whereClause - A string containing the selection statement.
     * @param whereArgs - a String array of the args referenced in selection statement.
     * @return number of rows affected
     */
    public synchronized int update(final Context context,
                                   final ContentValues values, 
                                   final String whereClause,
                                   final String[] whereArgs) {
    	
        int result = 0;
        final SQLiteManager db = SQLiteManager.openForWrite(context, "TableBase.35");

        // Fails loudly rather than returning 0. Provider.updateVirtual catches this; the cascade
        // in deleteVirtual does not.
        if ((db == null) || !db.isOpen()) {
            throw new IllegalStateException(DB_OPEN_ERROR);
        }
        try {
            // Synchronize on the DB handle so that DB update->close happens in a single step
            synchronized (db) {
                result = db.update(getTableName(), values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            // Any other failure is logged and 0 is returned.
            Log.e(TAG, e.toString());
            e.printStackTrace();

        } finally {
            if ((db != null) && db.isOpen()) {
                db.close("TableBase.35");
            }
        }
        return result;
    }

    /**
     * Delete rows from given table which match the input condition
     *
     * @param context A Context.
     * @param whereClause The where clause.
     * @param whereArgs The where arguments.
     * @return int The return value.
     */
    public int massDelete(final Context context, final String whereClause, final String[] whereArgs) {
        int result = 0;
        final SQLiteManager db = SQLiteManager.openForWrite(context, "TableBase.5");

        // A null handle deletes nothing and returns 0 without logging.
        if (db != null) {
            synchronized (db) {
                db.beginTransaction();
                try {
                    result = deleteWhere(db, whereClause, whereArgs);
                    // Skipped when deleteWhere throws, and result then stays 0.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close("TableBase.5");
                }
            }
        }

        return result;
    }

    /**
     * Delete rows from given table which match the input condition which
     * is passed as argument.
     *
     * @param db SQLiteManager. The database to use for deleting.
     * @param whereClause A String. The where clause.
     * @param whereArgs A String Array. The whereArgs
     * @return int The resulting number of rows being deleted.
     */
    public int deleteWhere(final SQLiteManager db,
    							final String whereClause,
    							final String[] whereArgs) {
    	int result;
    	// Synchronize on the DB handle so that the deletion is atomic
        synchronized (db) {
            result = db.delete(getTableName(), whereClause, whereArgs);
        }
    	return result;
    }

	/**
	 * Debug dump function (override with null)
	 *
	 * @param context A Context.
	 * @param fileDirectory A prefix string.
	 */
    public void dumpDebug(final Context context,final String fileDirectory) //NOSONAR
    {
        // override with null implementation in subclass
    }
    
    public static String getRowIdWhereClause(long rowId) {
    	// Example: rowId 12 gives " WHERE _id = 12", with the keyword included and the number
    	// unquoted.
    	return " WHERE " + Columns._ID + " = " + rowId;
    }
    
    /**
     * Returns the column numbers for the table in the current query.
     * 
     * @return array The column indices, an array of int.
     */
	protected abstract int[] getColumnNumbers(Cursor c, String sqlRef);
	
	public abstract String getTableName();

	public abstract String getFkColName();
	
	public abstract Uri getTableUri();
}
