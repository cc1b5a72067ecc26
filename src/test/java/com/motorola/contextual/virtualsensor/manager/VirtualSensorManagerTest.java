/*
 * Drives the virtual sensor manager through three entry points: VSM calls that create, query and
 * delete sensors; broadcasts delivered to VSReceiver; and VirtualSensorUtility.handleVSensorIntent
 * for direct value updates. Sensors are defined by XML from the helpers. Rules sensors have a
 * ruleset loaded into the engine as VSM_ plus the name. Derived sensors have ordered clauses that
 * pick a value from sub-sensor expressions. deliver sends a broadcast, idles the main looper, then
 * runs each VirtualSensorManager intent the receiver started by calling onHandleIntent directly.
 * The engine object from setUp records rulesets, so tests can check what was loaded or removed.
 */
package com.motorola.contextual.virtualsensor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.contextual.smartrules.vsmbridge.VirtualSensorConstants.ErrorCode;
import com.motorola.contextual.smartrules.vsmbridge.VirtualSensorConstants.VSM_DeleteOpPacket;
import com.motorola.contextual.virtualsensor.manager.utils.Utilities;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.xmlparser.VsmXmlParser;
import com.motorola.situation.engine.EngineStandIn;
import com.motorola.situation.engine.RecognitionEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VirtualSensorManagerTest {

    /**
     * The action of broadcasts carrying a sensor's new value.
     */
    private static final String VALUE = "com.motorola.contextual.virtualsensor.manager.VALUE";
    /**
     * The action announcing that initialization finished, with the reason in an extra.
     */
    private static final String INIT_COMPLETE = "com.motorola.contextual.virtualsensor.manager.INIT_COMPLETE";

    private Application app;
    private RecognitionEngine engine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the rules engine stand-in answers the bind that RulesEngineInterface makes
        engine = EngineStandIn.handTo(app);
    }

    private static String rulesSensor(String name, String persistence) {
        // The persistence argument sets both persistenceSensor and persistenceValue; the sensor
        // starts off, may be on or off, and has one rule that sets it on when sensor x reports.
        return "<VirtualSensor name=\"" + name + "\" persistenceSensor=\"" + persistence + "\" persistenceValue=\""
                + persistence + "\" vendor=\"Motorola\" version=\"1\" description=\"test\"><initialValue value=\"{off}\"/>"
                + "<possibleValues0><value>on</value><value>off</value></possibleValues0><mechanism value=\"rules\"/>"
                + "<ruleset><rule>#sensor;name=x;end TRIGGERS #vsensor;name=" + name + ";p0=on;end</rule></ruleset>"
                + "</VirtualSensor>";
    }

    private static String derivedSensor(String name, String clauses) {
        // Always persist_forever with initial value false; a clause with value false and empty
        // logic is appended after the given clauses as the fallback.
        return "<VirtualSensor name=\"" + name + "\" persistenceSensor=\"persist_forever\" persistenceValue=\"persist_forever\">"
                + "<initialValue value=\"{false}\"/><mechanism value=\"derived\"/><derived>" + clauses
                + "<clause value=\"{false}\" logic=\"\"/></derived></VirtualSensor>";
    }

    private static String clause(String value, String logic) {
        // The value is wrapped in braces, as values in the definitions are written.
        return "<clause value=\"{" + value + "}\" logic=\"" + logic + "\"/>";
    }

    private static String on(String name) {
        // An expression that is true while the named sensor's p0 is on.
        return "(#sensor;name=" + name + ";p0=on;end)";
    }

    private int create(String xml) {
        // Returns the error code from the result packet rather than the packet itself.
        return VSM.createVirtualSensor(app, xml).result;
    }

    private String value(String name) {
        // The name is concatenated into the selection, so names used here contain no quotes.
        Cursor cursor = VSM.queryVSM(app, new String[] {"lastKnownValue"}, "vsName = '" + name + "'");
        try {
            // lastKnownValue holds a string array whose first element is the current value; the
            // method returns null when no row matches.
            return cursor.moveToFirst() ? Utilities.stringToStringArray(cursor.getString(0))[0] : null;
        } finally {
            cursor.close();
        }
    }

    private void set(String name, String value) {
        // Updates the sensor synchronously, without a broadcast or a service.
        VirtualSensorUtility.handleVSensorIntent("#vsensor;name=" + name + ";p0=" + value + ";end");
    }

    // sends the broadcast as the app does, and runs the services that VSReceiver starts
    private void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        runStartedServices();
    }

    // the binds to the engine are recorded among the started services too
    private void runStartedServices() {
        Intent started;
        // Drains every recorded start until none is left.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Only VirtualSensorManager intents are run; the other intents are consumed and
            // dropped.
            if (started.getComponent().getClassName().equals(VirtualSensorManager.class.getName())) {
                Robolectric.buildService(VirtualSensorManager.class, started).create().get().onHandleIntent(started);
            }
        }
    }

    private Intent lastBroadcast(String action) {
        // Stays null if no broadcast had that action.
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private List<String> rulesets() {
        return Arrays.asList(engine.rulesetList());
    }

    @Test
    public void createdSensorIsFoundWithItsRulesInTheEngine() {
        assertEquals(ErrorCode.NO_ERROR, create(rulesSensor("S", "persist_forever")));
        assertTrue(VSM.isSensorAvailableInVsm(app, "S"));
        // A new sensor takes its initial value, off.
        assertEquals("off", value("S"));
        // The sensor's ruleset is loaded into the engine as VSM_S.
        assertTrue(rulesets().contains("VSM_S"));
    }

    @Test
    public void vsensorIntentStoresTheValueAndBroadcastsIt() {
        create(rulesSensor("S", "persist_forever"));
        deliver(new Intent("com.motorola.situation.VSENSOR").putExtra(Intent.EXTRA_TEXT, "#vsensor;name=S;p0=on;end"));

        // Matched by a case-insensitive prefix, since lastKnownValue holds the stored array form
        // rather than the bare value.
        assertEquals(1, VSM.getVirtualSensorCount(app, "vsName = 'S' AND upper(lastKnownValue) LIKE 'ON%'"));
        Intent valueIntent = lastBroadcast(VALUE);
        // The value broadcast's type is vs/ plus the sensor name.
        assertEquals("vs/S", valueIntent.getType());
        // The broadcast text is the sensor form with accuracy 0.
        assertEquals("#sensor;name=S;accuracy=0;p0=on;end", valueIntent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void derivedSensorFollowsItsSubSensor() {
        create(rulesSensor("S", "persist_forever"));
        assertEquals(ErrorCode.NO_ERROR, create(derivedSensor("D", clause("true", on("S")))));
        // D starts at its initial value, false.
        assertEquals("false", value("D"));

        deliver(new Intent("com.motorola.situation.VSENSOR").putExtra(Intent.EXTRA_TEXT, "#vsensor;name=S;p0=on;end"));
        // S turning on satisfies D's first clause, so D becomes true, and the latest value
        // broadcast is D's.
        assertEquals("true", value("D"));
        assertEquals("vs/D", lastBroadcast(VALUE).getType());
    }

    @Test
    public void derivedClausesAreTakenInOrderWithAndOrNot() {
        create(rulesSensor("A", "persist_forever"));
        create(rulesSensor("B", "persist_forever"));
        // Clauses in order: true when A is on and B is not, else either when A or B is on, else
        // the trailing false.
        create(derivedSensor("D", clause("true", "(" + on("A") + " AND (NOT " + on("B") + "))")
                + clause("either", "(" + on("A") + " OR " + on("B") + ")")));

        set("A", "on");
        // A on and B off satisfy the first clause.
        assertEquals("true", value("D"));
        set("B", "on");
        // With both on, the first clause fails on NOT B and the second matches.
        assertEquals("either", value("D"));
        set("A", "off");
        // B alone still satisfies the OR.
        assertEquals("either", value("D"));
        set("B", "off");
        // With neither on, only the trailing clause applies, giving false.
        assertEquals("false", value("D"));
    }

    @Test
    public void deletingSensorsCascadesToDerivedSensorsAndRules() {
        create(rulesSensor("A", "persist_forever"));
        create(rulesSensor("B", "persist_forever"));
        create(derivedSensor("D", clause("true", on("A"))));

        // The selection matches A and B and the count reports those two rows, yet D is deleted as
        // well because it depends on A.
        assertEquals(2, ((VSM_DeleteOpPacket) VSM.deleteVirtualSensor(app, "vsName IN ('A', 'B')")).count);
        assertFalse(VSM.isSensorAvailableInVsm(app, "D"));
        // A null selection counts every row, and none remain.
        assertEquals(0, VSM.getVirtualSensorCount(app, null));
        // Every ruleset is removed from the engine, including those of the deleted sensors.
        assertTrue(rulesets().isEmpty());
    }

    @Test
    public void invalidDefinitionsGiveTheirErrorCodes() {
        // An unclosed element fails parsing.
        assertEquals(ErrorCode.ERROR_XML_PARSING_FAILED, create("<VirtualSensor name=\"S\">"));
        // S does not exist yet, so a derived sensor on it is refused.
        assertEquals(ErrorCode.ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS, create(derivedSensor("D", clause("true", on("S")))));
        create(rulesSensor("S", "persist_forever"));
        // A second sensor with an existing name is refused.
        assertEquals(ErrorCode.ERROR_SENSOR_NAME_EXISTS, create(rulesSensor("S", "persist_forever")));
        // AND and OR mixed without parentheses are refused.
        assertEquals(ErrorCode.ERROR_IN_DERIVED_LOGIC,
                create(derivedSensor("D", clause("true", on("S") + " AND " + on("S") + " OR " + on("S")))));
        // Mismatched parentheses are refused.
        assertEquals(ErrorCode.ERROR_IN_DERIVED_LOGIC, create(derivedSensor("D", clause("true", on("S") + ")("))));
    }

    @Test
    public void aSensorKeepsItsOwnAccessPermissionsAndWholeValues() {
        // Inserts a permissions element just before the mechanism element.
        create(rulesSensor("S", "persist_forever").replace("<mechanism",
                "<permissions><perm name=\"com.example.permission.READ_S\"/></permissions><mechanism"));
        Cursor cursor = VSM.queryVSM(app, new String[] {"accessPermission"}, "vsName = 'S'");
        assertTrue(cursor.moveToFirst());
        // Permissions are stored as an array; the first element is the declared permission.
        assertEquals("com.example.permission.READ_S", Utilities.stringToStringArray(cursor.getString(0))[0]);
        cursor.close();

        set("S", "=");
        // A value made of the separator character comes back whole.
        assertEquals("=", value("S"));
    }

    @Test
    public void aRowUriReachesOnlyItsRowAndItsDependents() {
        create(rulesSensor("A", "persist_forever"));
        create(rulesSensor("B", "persist_forever"));
        create(derivedSensor("D", clause("true", on("A"))));
        // stored again, as a changed definition file is
        Uri rowA = ContentResolverWrapper.getInstance().insertNewOrUpdate(ContentResolverWrapper.getInstance().getContentValues("A"));
        // Storing A's values again through insertNewOrUpdate gives back the URI of its row.
        assertNotNull(rowA);

        // The selection names both A and B, yet the row URI limits the query to A's row.
        Cursor cursor = app.getContentResolver().query(rowA, null, "vsName = 'B' OR vsName = 'A'", null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        app.getContentResolver().delete(rowA, null, null);
        // Deleting A's row also removes D, which depends on A, and leaves B.
        assertFalse(VSM.isSensorAvailableInVsm(app, "D"));
        assertTrue(VSM.isSensorAvailableInVsm(app, "B"));
    }

    @Test
    public void bootInitializesAndAProviderRestartIsAnnounced() {
        create(rulesSensor("F", "persist_forever"));
        create(rulesSensor("R", "persist_reboot"));
        // F's ruleset is removed from the engine first, so the boot can be seen loading it again.
        engine.rulesetDelete("VSM_F");

        deliver(new Intent("com.motorola.intent.action.BOOT_COMPLETE_RECEIVED"));
        assertTrue(VSM.isSensorAvailableInVsm(app, "F"));
        // After boot, the persist_reboot sensor R is gone and the persist_forever sensor F
        // remains.
        assertFalse(VSM.isSensorAvailableInVsm(app, "R"));
        assertTrue(rulesets().contains("VSM_F"));
        assertEquals("BOOT_COMPLETE", lastBroadcast(INIT_COMPLETE).getStringExtra(Constants.SEND_INIT_COMPLETE_EXTRA));
        assertNotNull(lastBroadcast(INIT_COMPLETE + "_WITH_RULES_INSERTED"));
        // registerReceiver with a null receiver returns the current sticky intent, so a non-null
        // result means INIT_BOOT_COMPLETE was sent sticky.
        assertNotNull(app.registerReceiver(null,
                new IntentFilter("com.motorola.contextual.virtualsensor.manager.INIT_BOOT_COMPLETE")));

        deliver(new Intent("com.motorola.contextual.virtualsensor.manager.PROVIDER_STARTED"));
        // A provider start after boot announces init complete again, with PROCESS_RESTARTED as the
        // reason.
        assertEquals("PROCESS_RESTARTED", lastBroadcast(INIT_COMPLETE).getStringExtra(Constants.SEND_INIT_COMPLETE_EXTRA));
    }

    @Test
    public void packageReplacedRebuildsAndAnnouncesIt() {
        // Robolectric registers a manifest receiver without the data of its filters: call it directly
        new VSReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        // Runs the rebuild that the receiver started.
        runStartedServices();
        assertEquals("PACKAGE_REPLACED", lastBroadcast(INIT_COMPLETE).getStringExtra(Constants.SEND_INIT_COMPLETE_EXTRA));
    }

    @Test
    public void engineRestartReloadsTheRules() {
        create(rulesSensor("S", "persist_forever"));
        deliver(new Intent("com.motorola.intent.action.BOOT_COMPLETE_RECEIVED"));
        // The ruleset is removed after boot, so a later reload can be seen.
        engine.rulesetDelete("VSM_S");

        // A RuleStatus of 1 leaves the rules unloaded.
        deliver(new Intent("com.motorola.situation.INIT_COMPLETE").putExtra("RuleStatus", 1));
        assertFalse(rulesets().contains("VSM_S"));
        // A RuleStatus of 0 reloads them.
        deliver(new Intent("com.motorola.situation.INIT_COMPLETE").putExtra("RuleStatus", 0));
        assertTrue(rulesets().contains("VSM_S"));
    }

    @Test
    public void monitoredSensorChangesAreWrappedForTheEngine() {
        create(rulesSensor("S", "persist_forever"));
        // A SENSOR broadcast with text "S=on" makes the next change of S also go out as a WRAPPED
        // broadcast.
        deliver(new Intent("com.motorola.situation.SENSOR").putExtra(Intent.EXTRA_TEXT, "S=on"));
        set("S", "on");
        assertEquals("#sensor;name=S;accuracy=0;p0=on;end",
                lastBroadcast("com.motorola.situation.WRAPPED").getStringExtra(Intent.EXTRA_TEXT));

        deliver(new Intent("com.motorola.situation.SENSOR").putExtra(Intent.EXTRA_TEXT, "S=off"));
        set("S", "off");
        assertEquals("#sensor;name=S;accuracy=0;p0=off;end", lastBroadcast(VALUE).getStringExtra(Intent.EXTRA_TEXT));
        // After "S=off", the off value still goes out on VALUE but no new WRAPPED broadcast
        // follows, so the last wrapped text is still on.
        assertEquals("#sensor;name=S;accuracy=0;p0=on;end",
                lastBroadcast("com.motorola.situation.WRAPPED").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wrappedValuesReachOnlyAppsHoldingTheValuePermission() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        final List<Intent> received = new ArrayList<Intent>();
        // The receiver is registered under another installed package's context, which holds no
        // permissions.
        app.createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.motorola.situation.WRAPPED"));

        create(rulesSensor("S", "persist_forever"));
        deliver(new Intent("com.motorola.situation.SENSOR").putExtra(Intent.EXTRA_TEXT, "S=on"));
        set("S", "on");
        // Idling lets any delivery to the other package's receiver happen before the check.
        ShadowLooper.idleMainLooper();
        assertNotNull(lastBroadcast("com.motorola.situation.WRAPPED"));
        // The wrapped broadcast was sent, yet the other package's receiver got nothing.
        assertTrue(received.isEmpty());
    }

    @Test
    public void everyScanParsesTheNewDefinitionFiles() throws Exception {
        create(rulesSensor("S", "persist_forever"));
        // Definition files are read from the app's private vsensor.d directory.
        File dir = app.getDir("vsensor.d", Context.MODE_PRIVATE);
        Files.writeString(new File(dir, "a.vsensor").toPath(), rulesSensor("A", "persist_forever"));
        new VsmXmlParser().createVSfromXML();
        Files.writeString(new File(dir, "b.vsensor").toPath(), rulesSensor("B", "persist_forever"));
        // Each call scans the directory again, and this second scan picks up b, written after the
        // first scan.
        new VsmXmlParser().createVSfromXML();

        assertTrue(VSM.isSensorAvailableInVsm(app, "A"));
        assertTrue(VSM.isSensorAvailableInVsm(app, "B"));
    }
}
