/*
 * Checks that the missed-call service broadcasts a new missed call once, and sends a "user seen"
 * broadcast once the call log entries are marked old. `call` writes a row into the call-log
 * provider. `callsAddEntry` plays the phone's broadcast and then runs the service that the
 * receiver started. `broadcasts` filters what the application has sent by action. The provider
 * field must be set before `call` is used.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.android.providers.contacts.CallLogProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MissedCallServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Assigned at the start of the test by registering the provider; `call` throws a
     * NullPointerException if it runs before that.
     */
    private CallLogProvider mCalls;

    /**
     * Inserts one call-log row with only a number and a call type, for example MISSED_TYPE or
     * INCOMING_TYPE.
     */
    private void call(String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, number);
        values.put(Calls.TYPE, type);
        mCalls.insert(Calls.CONTENT_URI, values);
    }

    /** Sends the phone's broadcast and runs the service that the receiver starts for it. */
    private void callsAddEntry() {
        mApp.sendBroadcast(new Intent("com.android.phone.intent.action.CALLS_ADD_ENTRY"));
        // Idling the main looper lets the receiver handle the broadcast and start the service
        // before the started-service queue is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(mApp).getNextStartedService();
        // `onHandleIntent` is called directly with the same intent, so the service's work finishes
        // before this method returns.
        Robolectric.buildService(MissedCallService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Keeps the order in which the intents were sent; an empty list means nothing was sent with
     * that action.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    @Test
    public void newMissedCallIsBroadcastOnceAndSeenWhenMarkedOld() {
        mCalls = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        call("+1 555 123-4567", Calls.MISSED_TYPE);
        callsAddEntry();
        // An incoming call followed by a second add-entry broadcast must not send another
        // missed-call broadcast, nor repeat the first one.
        call("5550000", Calls.INCOMING_TYPE);
        callsAddEntry();

        List<Intent> missed = broadcasts("com.motorola.dummy.MissedCall");
        assertEquals(1, missed.size());
        // The expected number has lost the "+1" prefix, the spaces and the dash of the stored "+1
        // 555 123-4567".
        assertEquals("5551234567", missed.get(0).getStringExtra("incoming_number"));
        assertEquals(0, broadcasts("com.motorola.missedcall.userseen").size());

        ContentValues seen = new ContentValues();
        seen.put(Calls.NEW, 0);
        // Clears the NEW flag on every call-log row; the looper is then idled so the change can be
        // observed and the userseen broadcast sent exactly once.
        mApp.getContentResolver().update(Calls.CONTENT_URI, seen, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, broadcasts("com.motorola.missedcall.userseen").size());
    }
}
