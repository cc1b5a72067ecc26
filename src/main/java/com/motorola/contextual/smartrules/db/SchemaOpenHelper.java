package com.motorola.contextual.smartrules.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the app's databases, creating its schema from the given statements on first use.
 */
public class SchemaOpenHelper extends SQLiteOpenHelper {

    private final String[] mCreateSql;

    /**
     * @param name the database file name
     * @param createSql the statements that create the schema, in order
     */
    public SchemaOpenHelper(Context context, String name, String... createSql) {
        // The version is fixed at 1, so onUpgrade never runs, and changed create statements do not
        // reach an existing database file.
        super(context, name, null, 1);
        mCreateSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : mCreateSql) {
            // Statements run in the given order. SQLiteOpenHelper runs onCreate in a transaction,
            // so a failing statement leaves no partial schema.
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }
}
