/*
 * Drives the inference service through the broadcasts it handles, then checks the rows it leaves
 * in the inference, next-content and rule tables and the broadcasts it sends. deliver() sends an
 * intent, lets the receiver run, then finds the InferenceService start and runs onHandleIntent
 * synchronously, so every change is visible when it returns. Helpers insert rule and inference
 * rows through content providers and read rows, counts and the latest broadcast of an action back.
 * The class implements Constants.InferenceIntents to use its action and extra names unqualified.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;
import com.motorola.contextual.smartrules.inferencemanager.db.NextTable;
import com.motorola.contextual.smartrules.rulesimporter.RulesImporter;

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
public class InferenceManagerTest implements Constants.InferenceIntents {

    /**
     * One next content named "wifi.next" with two parameters, ssid and label, each filled from an
     * intent extra of that name. It holds a rule "wifi.auto" whose name uses both as %(ssid) and
     * %(label). The threshold test expects "Wifi at HomeNet" from an ssid of "HomeNet" and no
     * label.
     */
    private static final String NEXT = "<NEXT_CONTENTS><NEXT_CONTENT><NAME>wifi.next</NAME>"
            + "<PARAM><QUERY>ssid</QUERY><TYPE>string</TYPE><EXTRA VALUE=\"*\"><SUBSTITUTION>"
            + "<FIND>ssid</FIND><REPLACE>intent_value</REPLACE></SUBSTITUTION></EXTRA></PARAM>"
            + "<PARAM><QUERY>label</QUERY><TYPE>string</TYPE><EXTRA VALUE=\"*\"><SUBSTITUTION>"
            + "<FIND>label</FIND><REPLACE>intent_value</REPLACE></SUBSTITUTION></EXTRA></PARAM>"
            + "<RULES><SMARTRULE><KEY>wifi.auto</KEY><NAME>Wifi at %(ssid)%(label)</NAME></SMARTRULE></RULES>"
            + "</NEXT_CONTENT></NEXT_CONTENTS>";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /** Broadcasts the intent as a sender would and runs the service job the receiver starts. */
    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // the condition builder and the rules importer that the handlers start are left out
        Intent started;
        // Skips recorded starts of other services. If InferenceService was never started,
        // getNextStartedService returns null and the test fails here with a NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!InferenceService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(InferenceService.class, started).create().get().onHandleIntent(started);
    }

    private Intent intent(String action, String key) {
        // Trigger, disable and other handlers find their rule by the key in this RULE_ID extra.
        return new Intent(action).putExtra("RULE_ID", key);
    }

    /**
     * Writes the rule row directly by column name. Its Source 2 matches the source "2" that
     * importRule reports, and InferLogic holds the learning settings parsed on import.
     */
    private long rule(String key, String inferLogic) {
        ContentValues v = new ContentValues();
        v.put("Key", key);
        v.put("Name", key);
        v.put("Ena", 1);
        v.put("Source", 2);
        v.put("InferLogic", inferLogic);
        return Long.parseLong(cr.insert(Schema.RULE_TABLE_CONTENT_URI, v).getLastPathSegment());
    }

    /**
     * Writes an inference row directly. back_pointer links a row to its parent's row id, and -1
     * means no parent, the same value an import writes.
     */
    private long logic(String key, long ruleId, long backPointer) {
        ContentValues v = new ContentValues();
        v.put("key", key);
        v.put("FkRule_id", ruleId);
        v.put("back_pointer", backPointer);
        v.put("enabled", 1);
        return Long.parseLong(cr.insert(InferenceTable.CONTENT_URI, v).getLastPathSegment());
    }

    /**
     * The three lists are parallel, so index 0 of the key, source and result lists all describe
     * the same imported rule.
     */
    private void importRule(String key) {
        HashMap<String, ArrayList<String>> info = new HashMap<String, ArrayList<String>>();
        info.put(EXTRA_RULES_IMPORTED_KEY, new ArrayList<String>(Arrays.asList(key)));
        info.put(EXTRA_RULES_IMPORTED_SOURCE, new ArrayList<String>(Arrays.asList("2")));
        info.put(EXTRA_RULES_IMPORTED_RESULT, new ArrayList<String>(Arrays.asList("true")));
        deliver(new Intent(INTENT_RULES_IMPORTED).putExtra(EXTRA_RULES_IMPORTED_INFO, info));
    }

    /**
     * Returns the first matching row as ContentValues, or null when nothing matches. Tests that
     * dereference the result at once rely on the row existing.
     */
    private ContentValues row(Uri uri, String where, String arg) {
        Cursor c = cr.query(uri, null, where, new String[] {arg}, null);
        ContentValues v = null;
        if (c.moveToFirst()) {
            v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
        }
        c.close();
        return v;
    }

    private int count(Uri uri) {
        Cursor c = cr.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps overwriting found, so it ends as the latest matching broadcast of the whole
            // test, or null if none was sent.
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void publishedStoresNextContentByName() {
        deliver(new Intent(CUSTOM_INTENT_NEXT_CONTENT).putExtra(EXTRA_NEXT_CONTENT, NEXT));

        ContentValues next = row(NextTable.CONTENT_URI, "name = ?", "wifi.next");
        assertNotNull(next);
        assertTrue(next.getAsString("content").contains("<KEY>wifi.auto</KEY>"));
    }

    @Test
    public void rulesImportedWritesLogicRowOfInferredRule() {
        // COUNT 3, LINK wifi.next and REPEAT 0 should come out of the import as threshold 3 and
        // next key "wifi.next", with a current count of 0, no parent (-1) and enabled 1.
        long ruleId = rule("wifi.learn", "<COUNT>3</COUNT><LINK>wifi.next</LINK><REPEAT>0</REPEAT>");

        importRule("wifi.learn");

        ContentValues logic = row(InferenceTable.CONTENT_URI, "key = ?", "wifi.learn");
        assertEquals(ruleId, (long) logic.getAsLong(InferenceTable.FKRULE_ID));
        assertEquals("wifi.next", logic.getAsString(InferenceTable.NEXT_KEY));
        assertEquals(3, (int) logic.getAsInteger(InferenceTable.THRESHOLD_COUNT));
        assertEquals(0, (int) logic.getAsInteger(InferenceTable.CURRENT_COUNT));
        assertEquals(-1, (int) logic.getAsInteger(InferenceTable.BACK_POINTER));
        assertEquals(1, (int) logic.getAsInteger(InferenceTable.ENABLED));
        // Importing also notifies the condition builder, seen here as its broadcast.
        assertNotNull(lastBroadcast(CONDITION_BUILDER_ACTION));
    }

    @Test
    public void triggerCountsThenSuggestsNextRuleAtThreshold() {
        // The next content is stored before the rule is imported, so the suggestion at the
        // threshold can find "wifi.next". The threshold is 2 here.
        deliver(new Intent(CUSTOM_INTENT_NEXT_CONTENT).putExtra(EXTRA_NEXT_CONTENT, NEXT));
        rule("wifi.learn", "<COUNT>2</COUNT><LINK>wifi.next</LINK><REPEAT>0</REPEAT>");
        importRule("wifi.learn");

        // First trigger: the count goes to 1, which is below the threshold of 2, so nothing is
        // suggested and the importer is not called.
        deliver(intent(CUSTOM_INTENT_IC, "wifi.learn").putExtra("ssid", "HomeNet"));
        ContentValues logic = row(InferenceTable.CONTENT_URI, "key = ?", "wifi.learn");
        assertEquals(1, (int) logic.getAsInteger(InferenceTable.CURRENT_COUNT));
        assertEquals(0, (int) logic.getAsInteger(InferenceTable.SUGGESTED));
        assertNull(lastBroadcast(RULES_IMPORTER_ACTION));

        // at the threshold; the absent "label" extra is replaced by nothing
        deliver(intent(CUSTOM_INTENT_IC, "wifi.learn").putExtra("ssid", "HomeNet"));
        // The count reaches the threshold of 2. The test then expects the row marked suggested,
        // both the inference row and the rule disabled, and a rules-importer broadcast carrying
        // the filled-in "wifi.auto" rule.
        logic = row(InferenceTable.CONTENT_URI, "key = ?", "wifi.learn");
        assertEquals(2, (int) logic.getAsInteger(InferenceTable.CURRENT_COUNT));
        assertEquals(1, (int) logic.getAsInteger(InferenceTable.SUGGESTED));
        assertEquals(0, (int) logic.getAsInteger(InferenceTable.ENABLED));
        assertEquals(0, (int) row(Schema.RULE_TABLE_CONTENT_URI, "Key = ?", "wifi.learn").getAsInteger("Ena"));

        Intent canned = lastBroadcast(RULES_IMPORTER_ACTION);
        assertEquals(8, canned.getIntExtra(RulesImporter.IMPORT_TYPE, 0));
        String xml = canned.getStringExtra(RULES_IMPORTER_EXTRA_XML);
        // The XML is passed as the assertion message, so a failure shows what was sent.
        assertTrue(xml, xml.contains("<KEY>wifi.auto</KEY>") && xml.contains("<NAME>Wifi at HomeNet</NAME>"));
    }

    @Test
    public void disableRuleDisablesBothDatabases() {
        // The inference row is written by hand, without an import, and its rule has empty
        // InferLogic. Disabling must clear "enabled" in one table and "Ena" in the other.
        logic("wifi.learn", rule("wifi.learn", ""), -1);

        deliver(intent(CUSTOM_INTENT_DISABLE_RULE, "wifi.learn"));

        assertEquals(0, (int) row(InferenceTable.CONTENT_URI, "key = ?", "wifi.learn").getAsInteger("enabled"));
        assertEquals(0, (int) row(Schema.RULE_TABLE_CONTENT_URI, "Key = ?", "wifi.learn").getAsInteger("Ena"));
        assertNotNull(lastBroadcast(CONDITION_BUILDER_ACTION));
    }

    @Test
    public void deleteRuleRemovesRuleWithAllChildrenAndItsNextContent() {
        // Parent p has two children that point back at it, and "other" is unrelated. Deleting p
        // must remove p, c1 and c2 from both tables and the listed next content, leaving one row
        // in each table and no next content.
        long parent = logic("p", rule("p", ""), -1);
        logic("c1", rule("c1", ""), parent);
        logic("c2", rule("c2", ""), parent);
        logic("other", rule("other", ""), -1);
        deliver(new Intent(CUSTOM_INTENT_NEXT_CONTENT).putExtra(EXTRA_NEXT_CONTENT, NEXT));

        deliver(new Intent(CUSTOM_INTENT_DELETE_RULE)
                .putStringArrayListExtra(EXTRA_DELETE_RULE_INFERENCE, new ArrayList<String>(Arrays.asList("p")))
                .putStringArrayListExtra(EXTRA_DELETE_RULE_NEXT_CONTENT, new ArrayList<String>(Arrays.asList("wifi.next"))));

        assertEquals(1, count(InferenceTable.CONTENT_URI));
        assertNotNull(row(InferenceTable.CONTENT_URI, "key = ?", "other"));
        assertEquals(1, count(Schema.RULE_TABLE_CONTENT_URI));
        assertNotNull(row(Schema.RULE_TABLE_CONTENT_URI, "Key = ?", "other"));
        assertEquals(0, count(NextTable.CONTENT_URI));
    }

    @Test
    public void clearEmptiesBothTables() {
        // The row's rule id of 1 has no rule inserted behind it; clearing only involves the
        // inference and next-content tables.
        logic("wifi.learn", 1, -1);
        deliver(new Intent(CUSTOM_INTENT_NEXT_CONTENT).putExtra(EXTRA_NEXT_CONTENT, NEXT));
        // Confirms there is next content for the clear to remove, so the zero count afterwards
        // means something.
        assertFalse(count(NextTable.CONTENT_URI) == 0);

        deliver(new Intent(CUSTOM_INTENT_CLEAR_DATA));

        assertEquals(0, count(InferenceTable.CONTENT_URI));
        assertEquals(0, count(NextTable.CONTENT_URI));
    }
}
