package com.motorola.contextual.smartrules.db.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.motorola.contextual.smartrules.db.DbSyntax;

import java.util.ArrayList;

/**
 * Base of the tables of the rules database. Rows are read and written through the rules
 * database provider at the table's content URI.
 */
public abstract class TableBase implements DbSyntax {

    /**
     * Column constants for the tables to extend.
     */
    public interface Columns extends BaseColumns {
    }

    /**
     * @return the name of the table
     */
    public abstract String getTableName();

    /**
     * @return the content URI of the table
     */
    public abstract Uri getTableUri();

    /**
     * @return the foreign key column name other tables use to reference this table
     */
    public abstract String getFkColName();

    /**
     * Builds a tuple from the current row of the cursor.
     *
     * @param cursor positioned on a row
     * @param tupleColNos the cursor column numbers of the table's columns, see getColumnNumbers
     * @return the tuple
     */
    public abstract TupleBase toTuple(Cursor cursor, int[] tupleColNos);

    /**
     * @return the column values of the tuple
     */
    public abstract <T extends TupleBase> ContentValues toContentValues(T tuple);

    /**
     * @param cursor the cursor to read
     * @param sqlRef the table alias used in the query
     * @return the cursor column numbers of the table's columns, in the order toTuple reads them
     */
    public abstract int[] getColumnNumbers(Cursor cursor, String sqlRef);

    /**
     * Builds a tuple from the current row of the cursor.
     */
    public <T extends TupleBase> T toTuple(Cursor cursor) {
        // The cast selects the alias overload; a bare null would be ambiguous between String and
        // int[].
        return toTuple(cursor, (String) null);
    }

    /**
     * Builds a tuple from the current row of the cursor, where the table has the alias sqlRef.
     */
    @SuppressWarnings("unchecked")
    public <T extends TupleBase> T toTuple(Cursor cursor, String sqlRef) {
        // Unchecked: if T does not match the subclass's tuple type, the ClassCastException appears
        // at the caller's assignment, not here.
        return (T) toTuple(cursor, getColumnNumbers(cursor, sqlRef));
    }

    /**
     * @return the cursor column number of each name, in the order of the names
     * @throws IllegalArgumentException when the cursor lacks a column
     */
    public static int[] getColumnNumbers(Cursor cursor, String[] columnNames) {
        int[] result = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Throws IllegalArgumentException for a missing column, so a projection that leaves
            // out even one table column fails the whole read.
            result[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
        }
        return result;
    }

    /**
     * Queries the table.
     *
     * @param limit the maximum number of rows, or 0 for all
     * @return the cursor, or null when the query fails
     */
    public Cursor fetchWhere(Context context, String[] projection, String whereClause,
            String[] whereArgs, String orderByClause, int limit) {
        String orderBy = orderByClause;
        if (limit > 0) {
            // The content resolver query takes no separate limit, so it is appended to the sort
            // order. With no sort order given, this yields "_id LIMIT 5" for a limit of 5. A limit
            // of 0 or below adds nothing.
            orderBy = (orderBy == null ? Columns._ID : orderBy) + " LIMIT " + limit;
        }
        return context.getContentResolver().query(getTableUri(), projection, whereClause,
                whereArgs, orderBy);
    }

    /**
     * @param whereArgs the values of the where clause's ? placeholders
     * @return the rows that match the where clause as tuples, or null when the query fails
     */
    public <T extends TupleBase> ArrayList<T> fetchList(Context context, String whereClause,
            String... whereArgs) {
        // A null projection returns all columns, which getColumnNumbers needs.
        Cursor cursor = fetchWhere(context, null, whereClause, whereArgs, null, 0);
        if (cursor == null) return null;
        ArrayList<T> result = new ArrayList<T>(cursor.getCount());
        try {
            if (cursor.moveToFirst()) {
                // Column numbers are resolved once per cursor, not per row.
                int[] colNos = getColumnNumbers(cursor, (String) null);
                do {
                    @SuppressWarnings("unchecked")
                    T tuple = (T) toTuple(cursor, colNos);
                    result.add(tuple);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when toTuple throws partway through the rows.
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes the rows that match the where clause.
     *
     * @return the number of rows deleted
     */
    public int massDelete(Context context, String whereClause) {
        // No selection arguments are passed, so the where clause must carry its values inline.
        return context.getContentResolver().delete(getTableUri(), whereClause, null);
    }
}
