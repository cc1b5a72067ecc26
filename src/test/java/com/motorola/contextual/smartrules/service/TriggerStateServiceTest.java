/*
 * Checks that starting the landing page starts TriggerStateService, and that the service sends
 * trigger publishers a start or stop state according to whether a stored condition uses them. One
 * rule with a Charging condition is stored first. A sensor entry with no publisher key in its meta
 * data is registered with the package manager, and the run still sends both states. stateSentTo
 * scans every broadcast and keeps the state of the last one whose action is the given publisher
 * key.
 */
package com.motorola.contextual.smartrules.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.contextual.smartrules.app.LandingPageActivity;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriggerStateServiceTest {

    private static final String CHARGING = "com.motorola.contextual.smartprofile.chargingsensor";
    private static final String AIRPLANE = "com.motorola.contextual.smartprofile.airplanesensor";

    private final Application context = RuntimeEnvironment.getApplication();

    private String stateSentTo(String pubKey) {
        // Stays null if no broadcast was sent to that publisher.
        String state = null;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if (pubKey.equals(sent.getAction())) {
                state = sent.getStringExtra(ConditionPersistence.EXTRA_PUBLISHER_STATE);
            }
        }
        return state;
    }

    @Test
    public void theAppsStartTellsPublishersInUseToStartAndTheOthersToStop() {
        Uri rule = RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, "k1", 0, 0, 0, 0, null, null,
                "Rule", null, null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0));
        ConditionPersistence.insertCondition(context, new ConditionTuple(-1, Long.parseLong(rule.getLastPathSegment()),
                1, 0, null, 0, CHARGING, 0, "Charging", null, "true", "charging", null, 0, 0, null, null));

        // a publisher whose meta data has no publisher key
        ResolveInfo keyless = new ResolveInfo();
        keyless.activityInfo = new ActivityInfo();
        keyless.activityInfo.packageName = "com.example.keyless";
        keyless.activityInfo.name = "com.example.keyless.Sensor";
        keyless.activityInfo.metaData = new Bundle();
        // Registers the entry for ACTION_MAIN with the virtual sensor category, so a package
        // manager query for that intent returns it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory("com.motorola.intent.category.VIRTUAL_SENSOR"), keyless);

        // setup runs create, start and resume, and the activity starts the service during that
        // lifecycle.
        Robolectric.buildActivity(LandingPageActivity.class).setup();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(TriggerStateService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TriggerStateService.class, started).create().get().onHandleIntent(started);

        assertEquals("start", stateSentTo(CHARGING));
        // No stored condition uses Airplane, so its publisher is told to stop.
        assertEquals("stop", stateSentTo(AIRPLANE));
    }
}
