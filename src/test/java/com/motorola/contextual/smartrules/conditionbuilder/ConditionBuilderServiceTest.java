/*
 * Tests the condition builder service and the rules import it triggers. `build` sends a broadcast,
 * runs the service that the receiver starts and waits until the service stops itself.
 * `runImporter` runs the next started import service and waits for a new broadcast. `await` polls
 * while idling the main looper, so that work done on background threads can post back. The tests
 * check stored rules, condition sensors and actions, virtual sensors in the manager, and the
 * condition builder table. `EngineStandIn` must be handed to the application before each test, so
 * that binding to the virtual sensor manager succeeds.
 */
package com.motorola.contextual.smartrules.conditionbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporter;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporterService;
import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.situation.engine.EngineStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConditionBuilderServiceTest {

    /**
     * Rule keys of the two bundled rules, and the headset sensor that the sample rule's condition
     * uses.
     */
    private static final String INFERRED = "com.motorola.contextual.inferred.wifi";
    private static final String SAMPLE = "com.motorola.contextual.sample.headset";
    private static final String HEADSET = "com.motorola.contextual.HSConnected";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the rules engine stand-in answers the bind of the virtual sensor manager (rules sensors)
        EngineStandIn.handTo(app);
    }

    /**
     * Takes started services off the queue until one of the given class appears; the services
     * skipped on the way are discarded and no later call sees them.
     */
    private Intent nextStarted(Class<?> service) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(service.getName()));
        return started;
    }

    /** sends the broadcast, runs the condition builder that the receiver starts until it stops */
    private void build(Intent broadcast, String permission) throws InterruptedException {
        // Idling after the send lets the receiver run and start the condition builder service
        // before the queue is searched.
        app.sendBroadcast(broadcast, permission);
        ShadowLooper.idleMainLooper();
        Intent started = nextStarted(ConditionBuilderService.class);
        ConditionBuilderService service = Robolectric.buildService(ConditionBuilderService.class, started).create().get();
        // The start id is 1; the service is only considered done once it calls `stopSelf`.
        service.onStartCommand(started, 0, 1);
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** the services run on threads of their own: lets the main looper run until they are done */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 × 10 ms, about 5 s, idling the main looper on each round, then fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** runs the rules import that was started last, with the import type */
    private void runImporter(int importType) throws InterruptedException {
        Intent importer = nextStarted(RulesImporterService.class);
        // The import type extra defaults to 0 when absent, so a missing extra fails against the
        // expected type.
        assertEquals(importType, importer.getIntExtra(RulesImporter.IMPORT_TYPE, 0));
        // The broadcast count is taken before the importer starts; any broadcast sent after that,
        // of whatever action, counts as the import being finished.
        int imported = shadowOf(app).getBroadcastIntents().size();
        Robolectric.buildService(RulesImporterService.class, importer).create().startCommand(0, 1);
        await(() -> shadowOf(app).getBroadcastIntents().size() > imported);
    }

    private void firstLaunchWithImport() throws InterruptedException {
        build(new Intent("com.motorola.rules.launch.conditionbuilder"), null);
        // A first launch is expected to start the rules import with type 6.
        runImporter(6);
    }

    /**
     * Returns the last matching broadcast, or null when none was sent with that action.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    /**
     * Counts the rows matching a raw where clause; a null `where` counts the whole table.
     */
    private int count(android.net.Uri uri, String where) {
        Cursor c = app.getContentResolver().query(uri, null, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Sets the `Ena` column of every rule row with the given key.
     */
    private void enable(String key, int enabled) {
        ContentValues v = new ContentValues();
        v.put("Ena", enabled);
        app.getContentResolver().update(Schema.RULE_TABLE_CONTENT_URI, v, "Key = ?", new String[] {key});
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstLaunchImportsTheBundledRulesAndSetsTheInitState() throws InterruptedException {
        assertFalse(RulesImporter.getInitCompleteState(app));
        firstLaunchWithImport();

        assertTrue(RulesImporter.getInitCompleteState(app));
        assertFalse(ConditionBuilderService.isFirstLaunch(app));
        // After the first import the stored XML version preference is 1.0.
        assertEquals(1.0f, app.getSharedPreferences("com.motorola.contextual.xmlversion", 0).getFloat("xmlversion", 0), 0);
        assertTrue(VSM.isSensorAvailableInVsm(app, "com.motorola.virtualsensor.WiFiSensor"));
        // the next content's rule template is not imported
        assertEquals(2, count(Schema.RULE_TABLE_CONTENT_URI, null));
        assertEquals(1, count(Schema.RULE_TABLE_CONTENT_URI,
                "Key = '" + INFERRED + "' AND Source = 2 AND InferLogic LIKE '<COUNT>3</COUNT><LINK>wifi.next</LINK>%'"));
        assertEquals(1, count(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, "VSMInstance = '" + HEADSET + "'"));
        assertEquals(1, count(Schema.ACTION_TABLE_CONTENT_URI, "ActPubKey = 'com.motorola.contextual.actions.RingerVibration'"));
        HashMap<String, ArrayList<String>> info = (HashMap<String, ArrayList<String>>) lastBroadcast(
                "com.motorola.contextual.RULES_IMPORTED").getSerializableExtra("com.motorola.intent.extra.RULE_INFO");
        // The imported broadcast's rule info lists keys and sources in the same order, for example
        // INFERRED with source "2" and SAMPLE with source "4".
        assertEquals(Arrays.asList(INFERRED, SAMPLE), info.get("com.motorola.contextual.rulekey"));
        assertEquals(Arrays.asList("2", "4"), info.get("com.motorola.contextual.rulesource"));
    }

    @Test
    public void aSkippedRuleLeavesNoStateSyntaxToTheNextRule() throws InterruptedException {
        // A rules-mechanism sensor whose rule sets its own name to true. `condition` leaves
        // `<VSENSOR>` open so that each use can be followed by a sensor XML and then closed.
        String sensor = "<VirtualSensor name=\"com.motorola.contextual.S\" persistenceSensor=\"persist_forever\" "
                + "persistenceValue=\"persist_forever\"><initialValue value=\"{false}\"/><possibleValues0><value>true"
                + "</value><value>false</value></possibleValues0><mechanism value=\"rules\"/><ruleset><rule>#sensor;"
                + "name=x;end TRIGGERS #vsensor;name=com.motorola.contextual.S;p0=true;end</rule></ruleset></VirtualSensor>";
        String condition = "<CONDITION><EnabledCond>1</EnabledCond>"
                + "<StatePubKey>com.motorola.contextual.smartprofile.headsetsensor</StatePubKey>"
                + "<StateSyntax>(#sensor;name=com.motorola.contextual.S;p0=true;end)</StateSyntax><VSENSOR>";
        // the second condition of rule a has a sensor that the condition builder skips the rule for
        String xml = "<RULES><SMARTRULE><KEY>com.motorola.contextual.a</KEY><Ena>1</Ena>" + condition + sensor
                + "</VSENSOR></CONDITION>" + condition + "<VirtualSensor name=\"other\"/></VSENSOR></CONDITION></SMARTRULE>"
                + "<SMARTRULE><KEY>com.motorola.contextual.b</KEY><Ena>1</Ena>" + condition + sensor
                + "</VSENSOR></CONDITION></SMARTRULE></RULES>";
        // Rules are fed in as canned rules with import type 8 under the SMARTRULES permission; the
        // main looper is idled so the receiver starts the importer.
        app.sendBroadcast(new Intent("com.motorola.rules.launch.CANNED_RULES").putExtra(RulesImporter.IMPORT_TYPE, 8)
                .putExtra("com.motorola.contextual.smartrules.xmlcontent", xml), "com.motorola.contextual.permission.SMARTRULES");
        ShadowLooper.idleMainLooper();
        runImporter(8);

        build(new Intent("com.motorola.rules.launch.conditionbuilder"), null);
        // Rule b still gets its own state logic, even though rule a, which comes before it, was
        // skipped.
        assertEquals(1, count(Schema.RULE_TABLE_CONTENT_URI, "Key = 'com.motorola.contextual.b' AND RuleVSensor "
                + "LIKE '%logic=\"((#sensor;name=com.motorola.contextual.S;p0=true;end))\"%'"));
        assertFalse(VSM.isSensorAvailableInVsm(app, "com.motorola.contextual.a"));
    }

    @Test
    public void enabledRulesGetTheirSensorsAndADisabledRuleLosesThem() throws InterruptedException {
        firstLaunchWithImport();
        // Enabling the sample rule is what gives it sensors in the build that follows.
        enable(SAMPLE, 1);

        // sent as the virtual sensor manager sends it
        build(new Intent("com.motorola.contextual.virtualsensor.manager.INIT_COMPLETE"),
                "com.motorola.contextual.virtualsensor.manager.permission.INIT_COMPLETE");
        // Each of the three sensors must be registered in the manager and have exactly one row in
        // the condition builder table.
        for (String sensor : new String[] {HEADSET, SAMPLE, INFERRED}) {
            assertTrue(sensor, VSM.isSensorAvailableInVsm(app, sensor));
            assertEquals(sensor, 1, count(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, "CbSensorName = '" + sensor + "'"));
        }
        assertEquals(1, count(Schema.RULE_TABLE_CONTENT_URI, "Key = '" + SAMPLE
                + "' AND RuleVSensor LIKE '%logic=\"((#sensor;name=" + HEADSET + ";p0=true;end))\"%'"));

        // Once the sample rule is disabled, rebuilding removes its sensor and the headset sensor;
        // only the inferred sensor and its one table row remain.
        enable(SAMPLE, 0);
        build(new Intent("com.motorola.rules.launch.conditionbuilder"), null);
        assertFalse(VSM.isSensorAvailableInVsm(app, HEADSET));
        assertFalse(VSM.isSensorAvailableInVsm(app, SAMPLE));
        assertTrue(VSM.isSensorAvailableInVsm(app, INFERRED));
        assertEquals(1, count(Schema.CONDITION_BUILDER_TABLE_CONTENT_URI, null));
    }
}
