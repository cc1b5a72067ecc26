/*
 * Robolectric tests that calendar broadcasts make CalendarEventService broadcast per-event start
 * and end actions. setUp seeds a calendar provider with event 7, running from an hour ago to an
 * hour ahead, and event 8, which ended two hours ago. run sends a broadcast, skips started
 * services until it reaches CalendarEventService, handles that intent directly and collects every
 * broadcast action beginning with the rule prefix.
 */
package com.motorola.contextual.smartprofile.sensors.calendareventsensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.android.providers.calendar.CalendarProvider2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventServiceTest implements CalendarEventSensorConstants {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000;
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CalendarProvider2 calendar = Robolectric.setupContentProvider(CalendarProvider2.class, CalendarContract.AUTHORITY);
        // Times are set relative to now, so event 7 is in progress and event 8 is over whenever
        // the test runs.
        long now = System.currentTimeMillis();
        event(calendar, 7, now - HOUR, now + HOUR);
        event(calendar, 8, now - 3 * HOUR, now - 2 * HOUR);
    }

    private static void event(CalendarProvider2 calendar, long id, long start, long end) {
        ContentValues values = new ContentValues();
        values.put(Events._ID, id);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        calendar.insert(Events.CONTENT_URI, values);
    }

    /** Sends the broadcast, runs the service that the receiver starts and returns the events broadcast. */
    private List<String> run(Intent broadcast) {
        mApp.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(mApp).getNextStartedService();
        // the boot broadcast starts the sensor manager too
        while (!started.getComponent().getClassName().equals(CalendarEventService.class.getName())) {
            started = shadowOf(mApp).getNextStartedService();
        }
        // onHandleIntent is called directly with the started intent, so the work finishes on the
        // test thread before broadcasts are read.
        Robolectric.buildService(CalendarEventService.class, started).create().get().onHandleIntent(started);
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            // Only actions starting with the rule prefix are kept, giving names such as
            // TYPE_START_PREFIX followed by 7.
            if (intent.getAction().startsWith(ACTION_CAL_RULE_PREFIX)) sent.add(intent.getAction());
        }
        return sent;
    }

    @Test
    public void eventInProgressIsBroadcastAsStart() {
        // With no event ids given, only the in-progress event 7 is sent, as a start; the ended
        // event 8 is not sent.
        List<String> sent = run(new Intent(ACTION_PRESENCE_FEATURE));
        assertEquals(1, sent.size());
        assertEquals(TYPE_START_PREFIX + 7, sent.get(0));
    }

    @Test
    public void givenEventsAreBroadcastAsStartOrEnd() {
        // With ids 8 and 7 given, 7 is sent as a start since it is running and 8 as an end since
        // it is over; their order is not checked.
        List<String> sent = run(new Intent(ACTION_PRESENCE_FEATURE)
                .putExtra(EXTRA_PRESENCE_FEATURE_EVENT_IDS, new long[] { 8, 7 }));
        assertEquals(2, sent.size());
        assertEquals(true, sent.contains(TYPE_START_PREFIX + 7));
        assertEquals(true, sent.contains(TYPE_END_PREFIX + 8));
    }

    @Test
    public void bootFetchesWithoutBroadcasting() {
        // The boot broadcast reaches the service but yields no event actions.
        assertEquals(0, run(new Intent("com.motorola.intent.action.BOOT_COMPLETE_RECEIVED")).size());
    }
}
