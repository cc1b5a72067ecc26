/*
 * Binds TableBase's shared delete, insert, query and update methods to the next table, which
 * stores one text content value per unique name, by supplying its table name and content URI.
 */
package com.motorola.contextual.smartrules.inferencemanager.db;

import android.content.Context;
import android.net.Uri;

/**
 * TABLE: next Used for storing the data structure into a table
 */
public class NextTable extends TableBase {

    public NextTable(Context context, String caller) {
        super(context, caller);
    }

    public static final String TABLE_NAME = "next";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * A duplicate name fails the insert, and TableBase.insert then throws SQLException.
     */
    public static final String CREATE_TABLE_SQL = " CREATE TABLE next("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "name TEXT UNIQUE, "
        + "content TEXT)";

    public interface Columns {

        public static final String _ID = "_id";

        public static final String NAME = "name";

        public static final String CONTENT = "content";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getContentUri(){
        return CONTENT_URI;
    }
}
