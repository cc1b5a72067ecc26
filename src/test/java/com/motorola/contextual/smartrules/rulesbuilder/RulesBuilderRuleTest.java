/*
 * Exercises RulesBuilderRule persistence against the app's content providers under Robolectric:
 * insertNewRule, the read-back through readFromRuleTable, readFromActionTable and
 * readFromConditionTable, updateExistingRule, and the rule icon copy. newRule builds a rule with
 * two conditions, each carrying virtual sensor XML, and one Wi-Fi action. On insert, each
 * VirtualSensor element becomes a row in the condition sensor table keyed by its condition id.
 * Assertions read the tables directly and check the side effects: debug table rows, a started
 * DumpDbService, and broadcasts to condition publishers.
 */
package com.motorola.contextual.smartrules.rulesbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.service.DumpDbService;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class RulesBuilderRuleTest {

    /**
     * Serves as the Charging condition's publisher key and as the broadcast action the sample test
     * looks for.
     */
    private static final String CHARGING = "com.motorola.contextual.smartprofile.sensors.chargingsensor";
    /**
     * Holds two VirtualSensor elements, so the Charging condition gets two sensor rows,
     * ChargeSensor then DockSensor, and the joined name ChargeSensorDockSensor.
     */
    private static final String TWO_SENSORS = "<VirtualSensor name=\"ChargeSensor\"><mechanism value=\"rules\"/>"
            + "</VirtualSensor><VirtualSensor name=\"DockSensor\"/>";

    private final Application context = RuntimeEnvironment.getApplication();

    /** A new rule (ruleType 0 automatic) with conditions on Charging and Dock and a Wi-Fi action. */
    private RulesBuilderRule newRule(int enabled, int source, String flags) {
        // The rule key is "key" plus source, so source 0 gives key0 and source 4 gives key4, which
        // the debug-table queries filter on.
        RulesBuilderRule rule = new RulesBuilderRule(-1, enabled, 0f, "key" + source, 0, 0, source, 0, null,
                flags, "Rule", "desc", null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0);
        rule.getConditionList().add(condition(CHARGING, TWO_SENSORS));
        rule.getConditionList().add(condition("com.motorola.contextual.smartprofile.sensors.docksensor.Dock",
                "<VirtualSensor name=\"Dock2\"/>"));
        rule.getActionList().add(new RulesBuilderAction(new ActionTuple(-1, -1, 1, 1, 1, 0, 0, null, "Wi-Fi on",
                "com.motorola.contextual.actions.Wifi", 0, "Wifi", "On", "uri", null, null, 0, null, null)));
        return rule;
    }

    private RulesBuilderCondition condition(String pubKey, String vSensor) {
        // Each condition carries a sensor expression of the form (#sensor;key), which the update
        // later joins into the rule's stored VSensor.
        RulesBuilderCondition c = new RulesBuilderCondition(new ConditionTuple(-1, -1, 1, 0, null, 0, pubKey, 0,
                "sensor", null, "true", "cond " + pubKey, "(#sensor;" + pubKey + ")", 0, 0, null, null));
        c.setVSensor(vSensor);
        return c;
    }

    private RulesBuilderRule readBack(long id) {
        // The rule row is loaded first, because the action and condition reads are instance
        // methods on the rule it returns.
        RulesBuilderRule rule = RulesBuilderRule.readFromRuleTable(context, id);
        rule.readFromActionTable(context);
        rule.readFromConditionTable(context);
        return rule;
    }

    private ArrayList<ConditionSensorTuple> sensors(long conditionId) {
        // Filters on the FkCondition_id column to get one condition's sensor rows in stored order.
        return new ConditionSensorTable().fetchList(context, "FkCondition_id = " + conditionId);
    }

    @Test
    public void insertedRuleReadsBackWholeWithItsConditionSensors() {
        RulesBuilderRule rule = newRule(1, 0, null);
        rule.insertNewRule(context);

        RulesBuilderRule read = readBack(rule.get_id());
        assertEquals("Rule", read.getName());
        assertEquals("ic_default_w", read.getIcon());
        assertEquals(1, read.getActionList().size());
        ActionTuple action = read.getActionList().get(0);
        // Insert writes the new row id back into the in-memory action, so the ids match.
        assertEquals(rule.getActionList().get(0).get_id(), action.get_id());
        // A freshly inserted action reads back as inactive and not the conflict winner.
        assertEquals(0, action.getActive());
        assertEquals(0, action.getConfWinner());
        assertEquals(2, read.getConditionList().size());
        RulesBuilderCondition charging = read.getConditionList().get(0);
        assertEquals(CHARGING, charging.getPublisherKey());
        // The condition's sensor name joins the element names in XML order.
        assertEquals("ChargeSensorDockSensor", charging.getCSensorName());
        // The whole XML is kept on the condition, nested elements included.
        assertTrue(charging.getVSensor().contains("<mechanism value=\"rules\"/>"));
        ArrayList<ConditionSensorTuple> rows = sensors(charging.get_id());
        assertEquals(2, rows.size());
        // Rows follow document order, so DockSensor is the second row.
        assertEquals("DockSensor", rows.get(1).getSensorName());
        // The Dock condition's XML holds one element, so it gets one row.
        assertEquals(1, sensors(read.getConditionList().get(1).get_id()).size());
        // An enabled rule with source 0 and no flags counts as neither preset, suggested nor
        // manual, and is valid.
        assertFalse(read.isPresetOrSuggestedRule());
        assertFalse(read.isManualRule());
        assertTrue(read.isValidRule());

        // Insert logs one Condition:OnCreate debug row under key0 for each inserted condition,
        // giving two.
        Cursor debug = context.getContentResolver().query(DebugTable.DEBUG_DB_URI, null,
                "modekey = ? AND compkey = ? AND message = ?",
                new String[] {"key0", "com.motorola.contextual.smartrules", "Condition:OnCreate"}, null);
        assertEquals(2, debug.getCount());
        debug.close();
    }

    /**
     * Native graphics mode makes BitmapDrawable hold a real bitmap, so the recycled check below
     * has meaning.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRuleIconCopyKeepsADrawableBitmap() {
        RulesBuilderRule rule = newRule(1, 0, null);
        rule.setRuleIconCopy(context, "ic_default_w");

        assertFalse(((BitmapDrawable) rule.getRuleIconCopy()).getBitmap().isRecycled());
    }

    @Test
    public void updateEditsAConditionAndDeletesAnAction() {
        RulesBuilderRule rule = newRule(1, 0, null);
        rule.insertNewRule(context);
        RulesBuilderCondition charging = rule.getConditionList().get(0);
        // The id is saved before the update so the test can tell whether the condition row was
        // kept or replaced.
        long chargingId = charging.get_id();
        charging.setVSensor("<VirtualSensor name=\"PowerSensor\"/>");
        // The state strings "edited" and "deleted" decide what updateExistingRule does with each
        // condition and action.
        charging.setState("edited");
        rule.getActionList().get(0).setState("deleted");

        rule.updateExistingRule(context);

        ArrayList<ConditionTuple> conditions = new ConditionTable().fetchList(context, "FkRule_id = " + rule.get_id());
        assertEquals(2, conditions.size());
        // The edited condition keeps its id, so the update rewrites it in place.
        assertEquals(chargingId, conditions.get(0).get_id());
        ArrayList<ConditionSensorTuple> rows = sensors(chargingId);
        // Its sensor rows are replaced: the two earlier rows give way to one PowerSensor row.
        assertEquals(1, rows.size());
        assertEquals("PowerSensor", rows.get(0).getSensorName());
        // The action marked deleted is removed from the action table.
        assertEquals(0, new ActionTable().fetchList(context, "FkRule_id = " + rule.get_id()).size());
        RuleTuple stored = new RuleTable().<RuleTuple>fetchList(context, "_id = " + rule.get_id()).get(0);
        // The update stamps a last-edited time on the rule row.
        assertTrue(stored.getLastEditedDateTime() > 0);
        // The rule's VSensor joins each condition's sensor expression with AND, with Charging
        // first.
        assertTrue(stored.getVSensor().contains("(#sensor;" + CHARGING + ") AND (#sensor;"));
    }

    @Test
    public void acceptingASampleRuleClearsItsFlagAndStartsTheDump() {
        // Enabled 0, source 4 and flag "s" make a sample rule, which reads back as preset or
        // suggested.
        RulesBuilderRule sample = newRule(0, 4, "s");
        sample.insertNewRule(context);
        RulesBuilderRule read = readBack(sample.get_id());
        assertTrue(read.isPresetOrSuggestedRule());

        // Updating a rule that reads back as a sample accepts it.
        read.updateExistingRule(context);

        RuleTuple stored = new RuleTable().<RuleTuple>fetchList(context, "_id = " + sample.get_id()).get(0);
        // Accepting clears the flags to an empty string, so the rule no longer counts as a sample.
        assertEquals("", stored.getFlags());
        assertFalse(stored.isSample());
        // getNextStartedService returns the oldest service start not yet consumed, which here is
        // the DumpDbService start.
        Intent dump = shadowOf(context).getNextStartedService();
        assertEquals(DumpDbService.class.getName(), dump.getComponent().getClassName());
        assertEquals("REGULAR", dump.getStringExtra(DumpDbService.SERVICE_TYPE));
        // The dump is told which rule to write through the "_id" extra.
        assertEquals(sample.get_id(), dump.getLongExtra("_id", -1));
        boolean started = false;
        // Scans every broadcast, since others may be sent too; started becomes true once any
        // broadcast has the Charging key as its action and "start" as its publisher state.
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            started |= CHARGING.equals(sent.getAction())
                    && "start".equals(sent.getStringExtra(ConditionPersistence.EXTRA_PUBLISHER_STATE));
        }
        assertTrue(started);
        // Accepting logs one "Sample rule accepted" debug row under key4.
        Cursor debug = context.getContentResolver().query(DebugTable.DEBUG_DB_URI, null,
                "modekey = ? AND compkey = ? AND message = ?",
                new String[] {"key4", "com.motorola.contextual.smartrules", "Sample rule accepted"}, null);
        assertEquals(1, debug.getCount());
        debug.close();
    }
}
