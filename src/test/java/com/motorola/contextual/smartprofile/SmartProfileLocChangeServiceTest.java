/*
 * Robolectric tests that location-change and location-import broadcasts create and update place
 * sensors in the virtual sensor manager. Before each test the application is handed to
 * EngineStandIn. deliver sends a broadcast and then runs each started location-change service or
 * sensor manager as an intent service until no started service is left, so the whole chain settles
 * before place reads a sensor's last known value back through VSM.
 */
package com.motorola.contextual.smartprofile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.utils.Utilities;
import com.motorola.situation.engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmartProfileLocChangeServiceTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EngineStandIn.handTo(app);
    }

    /** Sends the broadcast and runs the services that it starts, the sensor manager's among them. */
    private void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        Intent started;
        // Services started while an earlier one runs join the queue and are taken by later passes;
        // started services of any other class are skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(SmartProfileLocChangeService.class.getName())) {
                Robolectric.buildIntentService(SmartProfileLocChangeService.class, started).create().handleIntent();
            } else if (name.equals(VirtualSensorManager.class.getName())) {
                Robolectric.buildIntentService(VirtualSensorManager.class, started).create().handleIntent();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private void report(String poiTag) {
        Bundle locdata = new Bundle();
        locdata.putString("poitag", poiTag);
        deliver(new Intent("com.motorola.intent.action.LOCATION_CHANGE")
                .putExtra("status", "location").putExtra("locdata", locdata));
    }

    /** @return the place sensor's value in the sensor manager, or null when it does not exist */
    private String place(String tag) {
        // A place sensor is named "com.motorola.contextual." plus its tag, so Home is looked up as
        // "com.motorola.contextual.Home".
        Cursor cursor = VSM.queryVSM(app, new String[] {"lastKnownValue"}, "vsName = 'com.motorola.contextual." + tag + "'");
        try {
            // The stored value is split by stringToStringArray and only its first element is
            // returned.
            return cursor.moveToFirst() ? Utilities.stringToStringArray(cursor.getString(0))[0] : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void firstReportCreatesThePlaceSensorWhichFollowsTheLocation() {
        report("Home");
        assertEquals("true", place("Home"));

        // The new place becomes true and Home turns false; its tag is stored as "Work%20Place",
        // with the space encoded and the "!" dropped.
        report("Work Place!");
        assertEquals("false", place("Home"));
        assertEquals("true", place("Work%20Place"));
    }

    @Test
    public void importedPlacesGetTheirSensorsBeforeAnyReport() {
        for (String tag : new String[] {"Office", "Gym"}) {
            // Each imported tag gets its own sensor, which starts at "false" because no report has
            // placed the device there.
            deliver(new Intent("com.motorola.contextual.smartprofile.sensors.locationsensor.IMPORT")
                    .putExtra("com.motorola.contextual.smartprofile.locations.intent.extra.LOCATION_DATA", tag));
        }
        assertEquals("false", place("Office"));
        assertEquals("false", place("Gym"));
    }
}
