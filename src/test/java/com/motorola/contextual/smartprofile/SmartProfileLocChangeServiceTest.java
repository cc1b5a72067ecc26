package com.motorola.contextual.smartprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmartProfileLocChangeServiceTest {

    @Test
    public void locationChangeReportsThePlaceToTheLocationSensor() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle locdata = new Bundle();
        locdata.putString("poitag", "My Home!");
        app.sendBroadcast(new Intent("com.motorola.intent.action.LOCATION_CHANGE")
                .putExtra("status", "location").putExtra("locdata", locdata));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SmartProfileLocChangeService.class, started).create().get().onHandleIntent(started);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent value = sent.get(sent.size() - 1);
        assertEquals("com.motorola.situation.VSENSOR", value.getAction());
        assertEquals("#vsensor;name=com.motorola.contextual.smartprofile.location;p0=My%20Home;end",
                value.getStringExtra(Intent.EXTRA_TEXT));
    }
}
