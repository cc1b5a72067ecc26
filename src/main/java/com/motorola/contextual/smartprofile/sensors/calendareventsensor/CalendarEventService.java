package com.motorola.contextual.smartprofile.sensors.calendareventsensor;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.util.Log;

/**
 * Fetches calendar events from the calendar provider: the ones whose ids it is given, or all that
 * are in progress when it is given none. Unless told not to, it broadcasts TYPE_START_PREFIX + the
 * event id for each event in progress and TYPE_END_PREFIX + the event id for each other one, the
 * intents that the calendar sensors' rules listen for.
 */
public class CalendarEventService extends IntentService implements CalendarEventSensorConstants {

    private static final String TAG = CalendarEventService.class.getSimpleName();

    /**
     * Order is fixed: the loop reads _id, DTSTART and DTEND by index 0, 1 and 2.
     */
    private static final String[] PROJECTION = { Events._ID, Events.DTSTART, Events.DTEND };

    public CalendarEventService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long[] eventIds = intent.getLongArrayExtra(EXTRA_EVENT_IDS);
        // Broadcasts are on unless the extra is true.
        boolean broadcast = !intent.getBooleanExtra(EXTRA_BROADCAST_NOT_REQUIRED, false);
        long time = System.currentTimeMillis();
        // The same instant drives the query and the in-progress test below, so an event the time
        // query finds also counts as in progress.
        String now = String.valueOf(time);

        // In progress means it started at or before now and ends after now. An event ending
        // exactly now is excluded.
        String selection = Events.DTSTART + "<=? AND " + Events.DTEND + ">?";
        String[] selectionArgs = { now, now };
        // Given ids, the time filter is dropped. For example, ids {5, 9} give "_id IN (?,?)" with
        // the arguments "5" and "9".
        if (eventIds != null) {
            StringBuilder in = new StringBuilder();
            selectionArgs = new String[eventIds.length];
            for (int i = 0; i < eventIds.length; i++) {
                in.append(i == 0 ? "?" : ",?");
                selectionArgs[i] = String.valueOf(eventIds[i]);
            }
            selection = Events._ID + " IN (" + in + ")";
        }

        Cursor cursor = getContentResolver().query(Events.CONTENT_URI, PROJECTION, selection,
                selectionArgs, null);
        if (cursor == null) {
            Log.e(TAG, "Calendar provider not available");
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // A null DTEND reads as 0, so such an event counts as not in progress.
                boolean inProgress = cursor.getLong(1) <= time && cursor.getLong(2) > time;
                Log.i(TAG, "Event " + id + (inProgress ? " in progress" : " not in progress"));
                if (broadcast) {
                    sendBroadcast(new Intent((inProgress ? TYPE_START_PREFIX : TYPE_END_PREFIX) + id));
                }
            }
        } finally {
            cursor.close();
        }
    }
}
