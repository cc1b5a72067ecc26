package com.motorola.android.providers.settings;

import com.android.providers.StandInProvider;

/**
 * Stand-in for the phone's own settings provider at
 * content://com.motorola.android.providers.settings/settings: one table of name/value rows
 * (columns _id, name, value) that takes the caller's selection as it is.
 */
public class SettingsProvider extends StandInProvider {

    @Override
    protected String table() {
        return "settings";
    }

    @Override
    protected String createSql() {
        return "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)";
    }
}
