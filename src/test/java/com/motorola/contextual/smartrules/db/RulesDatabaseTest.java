/*
 * Exercises the rules database through its persistence helpers, table classes, a view and a
 * content provider. The private helpers insert a rule, an action or a condition and return the new
 * row id parsed from the URI the insert returns. A test therefore creates a rule first and hands
 * its id to the child rows that point at it through FkRule_id. Tests then read rows back by key or
 * foreign key, check the trigger-state and conflict queries, round-trip tuples through a Parcel,
 * and check that debug log rows reach the debug viewer activity.
 */
package com.motorola.contextual.smartrules.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.debug.DebugViewerActivity;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionSensorPersistence;
import com.motorola.contextual.smartrules.db.business.Conflicts;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTuple;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.db.table.view.ConditionSensorView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesDatabaseTest {

    /**
     * Every helper and query in this class goes through this context. The exact row counts
     * asserted below rely on each test starting with an empty database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Inserts a rule; enabled, active, automatic (ruleType 0) or manual (1). */
    private long rule(String key, int enabled, int active, int ruleType) {
        // The key doubles as the name suffix, so rule "k1" is named "Rule k1", as the tests check.
        // The -1 passed as the tuple's id is not what callers use: the id comes from the URI the
        // insert returns.
        Uri uri = RulePersistence.insertRule(context, new RuleTuple(-1, enabled, 0f, key, active, ruleType,
                0, 0, null, null, "Rule " + key, "desc", null, null, null, null, 0, null, 0, 0,
                null, null, 100, 0, 0, 0, null, 0));
        // A null URI from a failed insert throws NullPointerException here, and a non-numeric last
        // segment throws NumberFormatException, so a failed insert stops the test at this point
        // rather than at a later assertion.
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Inserts an action of rule ruleId for the publisher pubKey. The conflict test passes 1 as
     * confWinner for the one action it expects to be listed first.
     */
    private long action(long ruleId, String pubKey, int active, int confWinner) {
        Uri uri = ActionPersistence.insertAction(context, new ActionTuple(-1, ruleId, 1, active, confWinner,
                0, 0, null, "action", pubKey, 0, "Wifi", "On", null, null, null, 0, null, null));
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Inserts a condition of rule ruleId for pubKey with the given enabled flag. Its sensor name
     * "Charging" and target state "true" are the values the first test reads back.
     */
    private long condition(long ruleId, String pubKey, int enabled) {
        Uri uri = ConditionPersistence.insertCondition(context, new ConditionTuple(-1, ruleId, enabled, 0,
                null, 0, pubKey, 0, "Charging", null, "true", "condition", null, 0, 0, null, null));
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void ruleWithActionAndConditionReadsBackThroughTablesAndView() {
        long ruleId = rule("k1", 1, 0, 0);
        action(ruleId, "com.motorola.contextual.actions.Wifi", 0, 0);
        long conditionId = condition(ruleId, "com.motorola.contextual.Charging", 1);
        ConditionSensorPersistence.insertConditionSensor(context,
                new ConditionSensorTuple(-1, conditionId, "ChargeSensor", "ChargeSensor", "<VirtualSensor/>"));

        RuleTable ruleTable = new RuleTable();
        // Looks the rule up by its Key column with a bound argument, so moveToFirst returning
        // false means the insert under key "k1" did not land.
        Cursor c = ruleTable.fetchWhere(context, null, "Key = ?", new String[] {"k1"}, null, 0);
        assertTrue(c.moveToFirst());
        RuleTuple rule = ruleTable.toTuple(c);
        c.close();
        assertEquals(ruleId, rule.get_id());
        assertEquals("Rule k1", rule.getName());
        // The arguments given to rule() come back as flags: enabled 1 reads as enabled, ruleType 0
        // as automatic and active 0 as not active.
        assertTrue(rule.isEnabled() && rule.isAutomatic() && !rule.isActive());

        ArrayList<ActionTuple> actions = new ActionTable().fetchList(context, "FkRule_id = " + ruleId);
        assertEquals(1, actions.size());
        assertEquals("com.motorola.contextual.actions.Wifi", actions.get(0).getPublisherKey());
        ArrayList<ConditionTuple> conditions = new ConditionTable().fetchList(context, "FkRule_id = " + ruleId);
        assertEquals(conditionId, conditions.get(0).get_id());
        assertEquals("true", conditions.get(0).getTargetState());

        // The view returns columns from both the condition and its sensor row: SensorName carries
        // the condition's "Charging" and VSMInstance the sensor's "ChargeSensor".
        Cursor view = new ConditionSensorView().fetchWhere(context, "FkRule_id = " + ruleId, null);
        assertTrue(view.moveToFirst());
        assertEquals("Charging", view.getString(view.getColumnIndexOrThrow("SensorName")));
        assertEquals("ChargeSensor", view.getString(view.getColumnIndexOrThrow("VSMInstance")));
        view.close();
    }

    @Test
    public void deletingAConditionsSensorsLeavesTheActions() {
        long ruleId = rule("k2", 1, 0, 0);
        long actionId = action(ruleId, "com.motorola.contextual.actions.Wifi", 0, 0);
        long conditionId = condition(ruleId, "com.motorola.contextual.Charging", 1);
        ConditionSensorPersistence.insertConditionSensor(context,
                new ConditionSensorTuple(-1, conditionId, "S", "S", "<VirtualSensor/>"));

        // Removes sensors by condition id only. The check below reads every action with a null
        // where and expects this test's single action to be first, so the rule's action must
        // survive the delete.
        ConditionSensorTable.deleteAllConditionSensor(context, conditionId);

        assertEquals(0, new ConditionSensorTable().fetchList(context, "FkCondition_id = " + conditionId).size());
        assertEquals(actionId, new ActionTable().fetchList(context, null).get(0).get_id());
    }

    @Test
    public void missedCallSensorsAreConvertedToTheIcsFormOnce() {
        // One missed-call condition gets two sensors: the first written without '#', the second
        // already in the '#' form. After the conversion both must carry the '#' form, and the
        // second must be unchanged rather than converted a second time.
        long conditionId = condition(rule("m", 1, 0, 0), "com.motorola.contextual.smartprofile.missedcallsensor", 1);
        String ics = "com.motorola.contextual.MissedCall#5551234";
        ConditionSensorPersistence.insertConditionSensor(context, new ConditionSensorTuple(-1, conditionId,
                "com.motorola.contextual.MissedCall5551234", "com.motorola.contextual.MissedCall5551234", "<VirtualSensor/>"));
        ConditionSensorPersistence.insertConditionSensor(context,
                new ConditionSensorTuple(-1, conditionId, ics, ics, "<VirtualSensor/>"));

        ConditionSensorPersistence.updateGBMissedCallSensorRelatedStrings(context);

        ArrayList<ConditionSensorTuple> sensors = new ConditionSensorTable().fetchList(context,
                "FkCondition_id = " + conditionId);
        // Index 0 is taken as the first inserted sensor, the one that needed converting, and index
        // 1 as the one already in that form.
        assertEquals(ics, sensors.get(0).getSensorInstanceName());
        assertEquals(ics, sensors.get(1).getSensorInstanceName());
        assertEquals(ics, sensors.get(1).getSensorName());
    }

    @Test
    public void conditionSensorAndBuilderTuplesComeBackWholeFromAParcel() {
        // Both tuples go into one parcel back to back. After rewinding to position 0, each creator
        // must consume exactly what its writeToParcel wrote, or the second read starts at the
        // wrong offset and its tuple comes back wrong.
        Parcel parcel = Parcel.obtain();
        new ConditionSensorTuple(3, 4, "name", "instance", "<VirtualSensor/>").writeToParcel(parcel, 0);
        new ConditionBuilderTuple(5, 6, 7, 8, "sensor", 1, "<VirtualSensor/>", "99").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        // The tuples read back are new objects, so these checks depend on the tuples' equals
        // comparing field values.
        assertEquals(new ConditionSensorTuple(3, 4, "name", "instance", "<VirtualSensor/>"),
                ConditionSensorTuple.CREATOR.createFromParcel(parcel));
        assertEquals(new ConditionBuilderTuple(5, 6, 7, 8, "sensor", 1, "<VirtualSensor/>", "99"),
                ConditionBuilderTuple.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void triggerStateCountsEnabledConditionsOfEnabledAutomaticRules() {
        // Five rules with one condition each. Only the first two, enabled automatic rules with an
        // enabled condition, share key p'1. The others are left out as a manual rule (type 1), a
        // disabled rule and a disabled condition, so one row with count 2 is expected.
        condition(rule("auto", 1, 0, 0), "p'1", 1);
        condition(rule("auto2", 1, 0, 0), "p'1", 1);
        condition(rule("manual", 1, 0, 1), "p2", 1);
        condition(rule("disabled", 0, 0, 0), "p3", 1);
        condition(rule("auto3", 1, 0, 0), "p4", 0);

        // The argument is a ready-made SQL list of quoted literals, so the caller doubles the
        // single quote in p'1 itself.
        Cursor c = ConditionPersistence.getTriggerStateViewCursor(context, "'p''1','p2','p3','p4'");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("p'1", c.getString(c.getColumnIndex("StatePubKey")));
        assertEquals(2, c.getInt(c.getColumnIndex("TriggerByStatusCount")));
        c.close();
    }

    @Test
    public void conflictsListEveryRuleOfThePublisherAndTheActiveWinnerFirst() {
        String wifi = "com.motorola.contextual.actions.Wifi";
        // Four rules carry an action of the same publisher. Rules a and b are enabled and active
        // with active actions, and only b's action has confWinner 1. Rule c is enabled but
        // inactive, and rule d is disabled.
        long loser = rule("a", 1, 1, 0);
        action(loser, wifi, 1, 0);
        long winner = rule("b", 1, 1, 0);
        long winnerAction = action(winner, wifi, 1, 1);
        action(rule("c", 1, 0, 0), wifi, 0, 0);
        action(rule("d", 0, 0, 0), wifi, 0, 0);

        // The test expects three rows for ALL_POSSIBLE, matching the three enabled rules a, b and
        // c.
        Cursor all = Conflicts.getConflictingActionsCursor(context, wifi, Conflicts.Type.ALL_POSSIBLE);
        assertEquals(3, all.getCount());
        all.close();

        // Conflicts.convert maps the int 1 to a Conflicts.Type. The two rows expected match the
        // two active rules, with b first. In each row _id holds the rule id and Action_id the
        // action's own row id.
        Cursor active = Conflicts.getConflictingActionsCursor(context, wifi, Conflicts.convert(1));
        assertEquals(2, active.getCount());
        active.moveToFirst();
        assertEquals(winner, active.getLong(active.getColumnIndex("_id")));
        assertEquals("Rule b", active.getString(active.getColumnIndex("Name")));
        assertEquals(winnerAction, active.getLong(active.getColumnIndex("Action_id")));
        active.close();
    }

    @Test
    public void debugLogIsWrittenReadBackAndShownByTheViewer() {
        // The first call is the row read back below: "[true]" lands in the state column and
        // "onSensorChanged" in the message column. The second call's "k1" and package values
        // become the modekey and compkey that the viewer's filter selects.
        DebugTable.writeToDebugViewer(context, "out", "Sensor", "com.motorola.contextual.virtualsensor.manager",
                "Sensor", null, "[true]", null, null, null, "onSensorChanged");
        DebugTable.writeToDebugViewer(context, "internal", "InferenceManager", "true", "k1", "IM2IM",
                "Rules Imported", "2", "com.motorola.contextual.smartrules", "com.motorola.contextual.smartrules");

        // Queries the debug provider directly, so this part passes only if DEBUG_DB_URI resolves
        // to a registered provider.
        Cursor c = context.getContentResolver().query(DebugTable.DEBUG_DB_URI, null,
                "compinstkey = 'Sensor' AND direction = 'out'", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("[true]", c.getString(c.getColumnIndex("state")));
        assertEquals("onSensorChanged", c.getString(c.getColumnIndex("message")));
        // No timestamp is passed in either call, so a non-null timestamp shows the write fills it
        // in.
        assertFalse(c.isNull(c.getColumnIndex("timestamp")));
        c.close();

        // The viewer is reached by an implicit intent carrying the debug MIME type. Its "where"
        // extra is a selection that matches only the second row, so the list shows one entry.
        // resolveActivity returning non-null shows a manifest filter accepts this type.
        Intent intent = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/vnd.motorola.contextual.debug")
                .putExtra("where", "modekey = 'k1' AND compkey = 'com.motorola.contextual.smartrules'");
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        DebugViewerActivity viewer = Robolectric.buildActivity(DebugViewerActivity.class, intent).setup().get();
        assertEquals(1, viewer.getListAdapter().getCount());
    }
}
