/*
 * Tests the rules importer path that starts from a broadcast. RULES_IMPORTER_ACTION, carrying
 * import type 8 and an XML rule set, reaches a receiver that starts RulesImporterService. The test
 * runs that service's onHandleIntent itself and reads the INTENT_RULES_IMPORTED broadcast sent
 * last. The report is a map from info keys to lists with one entry per rule. A second import of
 * the same XML checks that a rule whose key already exists is reported false and not stored again.
 * A separate test fills the next table and reads the bundled wifi.next content.
 */
package com.motorola.contextual.smartrules.rulesimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants.InferenceIntents;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.NextTablePersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RulesImporterTest implements InferenceIntents {

    /**
     * One suggested rule with source 3, flag "s", one action, and one condition whose VSENSOR
     * holds a single VirtualSensor element.
     */
    private static final String XML = "<RULES><SMARTRULE><KEY>com.motorola.contextual.suggested.wifi</KEY>"
            + "<NAME>At HomeNet</NAME><Source>3</Source><Flags>s</Flags>"
            + "<ACTION><ActPubKey>com.motorola.contextual.actions.RingerVibration</ActPubKey></ACTION>"
            + "<CONDITION><StatePubKey>com.motorola.contextual.smartprofile.headsetsensor</StatePubKey>"
            + "<VSENSOR><VirtualSensor name=\"com.motorola.contextual.HSConnected\"/></VSENSOR></CONDITION>"
            + "</SMARTRULE></RULES>";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /** sends CANNED_RULES as the inference manager does and runs the import the receiver starts */
    @SuppressWarnings("unchecked")
    private HashMap<String, ArrayList<String>> importCanned() {
        // Passing a permission string means only receivers holding that permission get the
        // broadcast.
        app.sendBroadcast(new Intent(RULES_IMPORTER_ACTION).putExtra(RulesImporter.IMPORT_TYPE, 8)
                .putExtra(RULES_IMPORTER_EXTRA_XML, XML), "com.motorola.contextual.permission.SMARTRULES");
        // Idling the main looper delivers the broadcast, so the receiver runs and starts the
        // service.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Skips services of other classes until the importer service appears; if none was started,
        // getNextStartedService returns null and the loop throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(RulesImporterService.class.getName()));
        // The service is created and its intent handled on the test thread, so the import has
        // finished before the report is read.
        Robolectric.buildService(RulesImporterService.class, started).create().get().onHandleIntent(started);
        // The import report is the last broadcast sent.
        Intent imported = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(INTENT_RULES_IMPORTED, imported.getAction());
        return (HashMap<String, ArrayList<String>>) imported.getSerializableExtra(EXTRA_RULES_IMPORTED_INFO);
    }

    private int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void theBundledNextContentIsFoundUnderTheInferredRulesLink() {
        NextTablePersistence next = new NextTablePersistence(app, "test");
        // Fills the next table with a null second argument, then reads the wifi.next entry, whose
        // template rule names itself with the %(ssid) placeholder.
        next.populateNextTable(app, null);
        String content = next.getNextContents("wifi.next");
        // Passing the content as the message shows the whole text if the check fails.
        assertTrue(content, content.contains("<KEY>com.motorola.contextual.suggested.wifi</KEY>")
                && content.contains("<NAME>At %(ssid)</NAME>") && content.contains("<QUERY>ssid</QUERY>"));
    }

    @Test
    public void cannedRulesAreImportedOnceAndReportedWithTheirKeys() {
        HashMap<String, ArrayList<String>> info = importCanned();
        assertEquals(Arrays.asList("com.motorola.contextual.suggested.wifi"), info.get(EXTRA_RULES_IMPORTED_KEY));
        // The source is reported as the string "3".
        assertEquals(Arrays.asList("3"), info.get(EXTRA_RULES_IMPORTED_SOURCE));
        assertEquals(Arrays.asList("true"), info.get(EXTRA_RULES_IMPORTED_RESULT));
        // There is one rule row, so the first row is the imported rule.
        Cursor rule = cr.query(Schema.RULE_TABLE_CONTENT_URI, null, null, null, null);
        rule.moveToFirst();
        assertEquals("At HomeNet", rule.getString(rule.getColumnIndex("Name")));
        assertEquals("s", rule.getString(rule.getColumnIndex("Flags")));
        rule.close();
        Cursor sensor = cr.query(Schema.CONDITION_SENSOR_TABLE_CONTENT_URI, null, null, null, null);
        sensor.moveToFirst();
        // The VirtualSensor name attribute becomes VSMInstance, and the whole element is kept in
        // StateVSensor.
        assertEquals("com.motorola.contextual.HSConnected", sensor.getString(sensor.getColumnIndex("VSMInstance")));
        assertEquals("<VirtualSensor name=\"com.motorola.contextual.HSConnected\"/>",
                sensor.getString(sensor.getColumnIndex("StateVSensor")));
        sensor.close();
        assertEquals(1, count(Schema.ACTION_TABLE_CONTENT_URI));
        assertEquals(1, count(Schema.CONDITION_TABLE_CONTENT_URI));

        // a rule whose key is there already is left alone
        assertEquals(Arrays.asList("false"), importCanned().get(EXTRA_RULES_IMPORTED_RESULT));
        // Still one rule row after the second import.
        assertEquals(1, count(Schema.RULE_TABLE_CONTENT_URI));
    }
}
