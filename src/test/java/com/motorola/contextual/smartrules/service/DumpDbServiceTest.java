/*
 * Checks that a REGULAR dump of one rule writes debug rows for that rule's actions and conditions,
 * and none for another rule's. A rule, one action and two conditions are stored through the
 * persistence classes, with one condition pointing at the next rule id. The service's
 * onHandleIntent then runs directly with the rule id. Debug rows are found by the rule key in
 * modekey and sorted by message, which puts Action before Condition.
 */
package com.motorola.contextual.smartrules.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DumpDbServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void regularDumpWritesOneRowForEachActionAndCondition() {
        // The key "dumped" becomes the modekey of the debug rows.
        Uri rule = RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, "dumped", 0, 0, 4, 0, null,
                "", "Sample", null, null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0));
        // insertRule returns a URI whose last path segment is the new row id.
        long ruleId = Long.parseLong(rule.getLastPathSegment());
        ActionPersistence.insertAction(context, new ActionTuple(-1, ruleId, 1, 0, 0, 0, 0, null, "Wi-Fi on",
                "com.motorola.contextual.actions.Wifi", 0, "Wifi", "On", null, null, null, 0, null, null));
        ConditionPersistence.insertCondition(context, new ConditionTuple(-1, ruleId, 1, 0, null, 0,
                "com.motorola.contextual.Charging", 0, "Charging", null, "true", "charging", null, 0, 0, null, null));
        // This condition belongs to ruleId + 1, a rule that was never stored, so a dump of ruleId
        // should write no row for it.
        ConditionPersistence.insertCondition(context, new ConditionTuple(-1, ruleId + 1, 1, 0, null, 0,
                "other rule", 0, "Dock", null, "true", "docked", null, 0, 0, null, null));

        Intent intent = new Intent(context, DumpDbService.class)
                .putExtra(DumpDbService.SERVICE_TYPE, "REGULAR").putExtra("_id", ruleId);
        Robolectric.buildService(DumpDbService.class, intent).create().get().onHandleIntent(intent);

        Cursor c = context.getContentResolver().query(DebugTable.DEBUG_DB_URI, null,
                "modekey = ? AND compkey = ?", new String[] {"dumped", "com.motorola.contextual.smartrules"},
                "message");
        // Two rows: one for the action and one for the rule's own condition.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Action", c.getString(c.getColumnIndex("message")));
        // The action row carries the action's description in data.
        assertEquals("Wi-Fi on", c.getString(c.getColumnIndex("data")));
        c.moveToNext();
        assertEquals("Condition", c.getString(c.getColumnIndex("message")));
        // The condition row carries the condition's publisher key in compinstkey.
        assertEquals("com.motorola.contextual.Charging", c.getString(c.getColumnIndex("compinstkey")));
        c.close();
    }
}
