/*
 * Checks that OutboundSms, once registered by a broadcast, watches the SMS provider and broadcasts
 * com.motorola.trigger.sentsms with the address of a newly sent message. It must not broadcast
 * again on a later change while that message is still the newest. The observer and the last sent
 * id live in static fields, which are reset by reflection before each test.
 */
package com.motorola.contextual.smartrules.inferencemanager.smslistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.android.providers.telephony.SmsProvider;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OutboundSmsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent sentSms() {
        // Returns the first sent-SMS broadcast, or null if none has been sent yet.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.motorola.trigger.sentsms".equals(i.getAction())) return i;
        }
        return null;
    }

    private int sentSmsCount() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.motorola.trigger.sentsms".equals(i.getAction())) n++;
        }
        return n;
    }

    /** the observer is registered once a process: forget one that an earlier test's app registered */
    @Before
    public void forgetObserver() throws ReflectiveOperationException {
        // Both fields are static, so they would otherwise keep the observer and id left by an
        // earlier test in the same process.
        Field observer = OutboundSms.class.getDeclaredField("outboundSmsObserver");
        observer.setAccessible(true);
        observer.set(null, null);
        Field last = OutboundSms.class.getDeclaredField("lastSentSmsId");
        last.setAccessible(true);
        last.set(null, -1L);
    }

    @Test
    public void sentSmsIsBroadcastWithItsAddress() throws InterruptedException {
        // Registers SmsProvider under the "sms" authority so the observer and the inserts below
        // reach it.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        app.sendBroadcast(new Intent("com.motorola.trigger.REGISTER_CONTENT_OBSERVER"));
        ShadowLooper.idleMainLooper();

        ContentValues sms = new ContentValues();
        // The broadcast address is expected with the leading +1 and the dashes removed.
        sms.put("address", "+1-555-123-4567");
        sms.put("type", 2);
        app.getContentResolver().insert(SmsProvider.CONTENT_URI, sms);
        ShadowLooper.idleMainLooper();

        // The broadcast arrives from off the main thread, so this polls up to 100 times at 50 ms,
        // about five seconds.
        for (int i = 0; i < 100 && sentSms() == null; i++) {
            Thread.sleep(50);
        }
        Intent sent = sentSms();
        assertNotNull(sent);
        assertEquals("5551234567", sent.getStringExtra("address"));

        // another change of the store, the sent message still the newest: it is not sent again
        ContentValues read = new ContentValues();
        read.put("body", "read");
        // Changing the store without adding a message must not repeat the broadcast. The loop
        // waits about a second for a second broadcast that should never come.
        app.getContentResolver().update(SmsProvider.CONTENT_URI, read, null, null);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 20 && sentSmsCount() == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, sentSmsCount());
    }
}
