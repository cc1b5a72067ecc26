package com.motorola.contextual.smartprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;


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

        Intent value = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.motorola.situation.VSENSOR".equals(sent.getAction())) value = sent;
        }
        assertEquals("#vsensor;name=com.motorola.contextual.smartprofile.location;p0=My%20Home;end",
                value.getStringExtra(Intent.EXTRA_TEXT));
    }
}
