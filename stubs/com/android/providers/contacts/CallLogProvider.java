package com.android.providers.contacts;

import com.android.providers.StandInProvider;

/**
 * Stand-in for the phone's call log provider (authority "call_log"): the calls table with the
 * columns that the app reads.
 */
public class CallLogProvider extends StandInProvider {

    @Override
    protected String table() {
        return "calls";
    }

    @Override
    protected String createSql() {
        return "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, type INTEGER,"
                + " new INTEGER DEFAULT 1, date INTEGER)";
    }
}
