package com.android.providers.calendar;

import com.android.providers.StandInProvider;

/**
 * Stand-in for the phone's calendar provider (authority "com.android.calendar"): the events table
 * with the columns that the app reads.
 */
public class CalendarProvider2 extends StandInProvider {

    @Override
    protected String table() {
        // Every URI reads this table, unlike the real provider.
        return "events";
    }

    @Override
    protected String createSql() {
        return "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0)";
    }
}
