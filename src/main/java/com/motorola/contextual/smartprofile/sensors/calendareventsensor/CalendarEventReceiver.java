package com.motorola.contextual.smartprofile.sensors.calendareventsensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 *
 * This class is entry point to the CalendarEventSensor. It receives the calendar provider's
 * event aware broadcast and the boot complete broadcast and hands them to CalendarEventService
 *
 */
public class CalendarEventReceiver extends BroadcastReceiver
                                   implements CalendarEventSensorConstants {

    private static final String TAG = "CalendarEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive incoming intent = " + intent.toUri(0));

        String action = intent.getAction();
        // Actions are compared with the non-null action first, so an intent without an action is
        // ignored.
        if (action != null && action.equals(ACTION_PRESENCE_FEATURE)) {

            long[] event_ids = null;
            Object obj = null;

            Bundle intentExtras = intent.getExtras();

            // The extra is used only when it is present and really a long[]; any other type or a
            // missing extra leaves event_ids null.
            if ((intentExtras != null) && (!intentExtras.isEmpty())
                   && (obj = intentExtras.get(EXTRA_PRESENCE_FEATURE_EVENT_IDS)) != null
                   && obj instanceof long[]) {

                    event_ids = (long[]) obj;
            }

            Intent intentService = new Intent();
            intentService.setClass(context, CalendarEventService.class);
            // Event ids may be null here; the service is started in every case so it can refresh
            // events.
            intentService.putExtra(EXTRA_EVENT_IDS, event_ids);
            context.startService(intentService);

        } else if (action != null && action.equals("com.motorola.intent.action.BOOT_COMPLETE_RECEIVED")) {
            // After boot, let the Calendar event service fetch events again without broadcasting,
            // then re-register this app with the calendar provider's presence feature.
            Intent intentService = new Intent();
            intentService.setClass(context, CalendarEventService.class);
            // The cast picks the long[] overload of putExtra, so the service reads a typed null
            // array rather than a missing extra.
            intentService.putExtra(EXTRA_EVENT_IDS, (long[])null);
            intentService.putExtra(EXTRA_BROADCAST_NOT_REQUIRED, true);
            context.startService(intentService);

            // Disable is sent before enable so the calendar provider drops any earlier
            // registration and then registers this app afresh.
            Intent disableIntent = new Intent(ACTION_PRESENCE_FEATURE_DISABLE);
            disableIntent.putExtra(EXTRA_APP_NAME, CALENDAR_EVENTS_APP_NAME);
            context.sendBroadcast(disableIntent);

            Intent enableIntent = new Intent(ACTION_PRESENCE_FEATURE_ENABLE);
            enableIntent.putExtra(EXTRA_APP_NAME, CALENDAR_EVENTS_APP_NAME);
            context.sendBroadcast(enableIntent);
        }
    }
}
