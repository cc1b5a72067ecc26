/*
 * Tests the schematic screen that draws a rule's triggers, the rule itself and its actions as
 * coloured blocks. Helpers store rules, actions and conditions with their sensors, and `tap` sends
 * a down-up pair of touch events. The tests check the blocks' colours after the main looper has
 * run for 500 ms, and that tapping a block starts the debug log viewer with a where clause for
 * that block. They also cover scrolling to a block below the screen and the demo canvas drawn when
 * no key is given.
 */
package com.motorola.contextual.smartrules.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionSensorPersistence;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.vsmbridge.VSM;
import com.motorola.contextual.smartrules.widget.SchematicView;
import com.motorola.contextual.smartrules.widget.SchematicView.BlockColor;
import com.motorola.contextual.smartrules.widget.SchematicView.DrawableContainer;
import com.motorola.contextual.smartrules.widget.SchematicView.IOComponentSet;

import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchematicActivityTest {

    private static final String WIFI = "com.motorola.contextual.actions.Wifi";

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Inserts an enabled rule named "Rule " + key and returns its id from the insert URI.
     */
    private long rule(String key) {
        Uri uri = RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, key, 1, 0, 0, 0, null, null,
                "Rule " + key, null, null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0));
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Adds a Wi-Fi-on action to the rule; `confWinner` 1 makes that action the conflict winner
     * over other rules' Wi-Fi actions.
     */
    private void action(long ruleId, int confWinner) {
        ActionPersistence.insertAction(context, new ActionTuple(-1, ruleId, 1, 1, confWinner, 0, 0, null, "Wi-Fi on",
                WIFI, 0, "Wifi", "On", null, null, null, 0, null, null));
    }

    /**
     * Inserts a condition, then links a condition-sensor row to it through the condition id parsed
     * from the insert URI. The sensor name is used for both sensor fields, with a bare
     * VirtualSensor XML.
     */
    private void condition(long ruleId, String name, String sensor) {
        Uri uri = ConditionPersistence.insertCondition(context, new ConditionTuple(-1, ruleId, 1, 0, null, 0,
                "com.motorola.contextual." + name, 0, name, null, "true", name, null, 0, 0, null, null));
        ConditionSensorPersistence.insertConditionSensor(context, new ConditionSensorTuple(-1,
                Long.parseLong(uri.getLastPathSegment()), sensor, sensor, "<VirtualSensor/>"));
    }

    /**
     * The cast fails with a ClassCastException if the component at that index is not an
     * `IOComponentSet`.
     */
    private static IOComponentSet set(Vector<DrawableContainer> components, int i) {
        return (IOComponentSet) components.get(i);
    }

    /**
     * Sends a down and an up at the same point and time through `dispatchTouchEvent` on `root`, so
     * the view tree routes the touch to whichever child is under (x, y).
     */
    private static void tap(View root, int x, int y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void colorsTheRulesBlocksFromTheSensorsTheLogAndTheConflictsAndATapOpensTheLog() {
        long ruleId = rule("k1");
        condition(ruleId, "Charging", "ChargeSensor");
        condition(ruleId, "Dock", "DockSensor");
        action(ruleId, 0);
        // A second rule whose Wi-Fi action is the winner creates the conflict that colours k1's
        // Wi-Fi block.
        action(rule("k2"), 1);
        // Only ChargeSensor is registered, with the initial value true, so the Charging condition
        // turns blue while Dock, whose sensor is never created, stays gray.
        VSM.createVirtualSensor(context, "<VirtualSensor name=\"ChargeSensor\" persistenceSensor=\"persist_forever\""
                + " persistenceValue=\"persist_forever\"><initialValue value=\"{true}\"/><mechanism value=\"derived\"/>"
                + "<derived><clause value=\"{true}\" logic=\"\"/></derived></VirtualSensor>");
        // Writes a log entry for rule k1 with direction "in" and no matching "out", which is what
        // the rule's input and output colours are checked against.
        DebugTable.writeToDebugViewer(context, "in", "k1", "com.motorola.contextual.smartrules", null, null,
                null, null, "Rule", null, "Rule activated");

        SchematicActivity activity = Robolectric.buildActivity(SchematicActivity.class,
                new Intent(context, SchematicActivity.class).putExtra("Key", "k1")).setup().get();
        // Runs the main looper for 500 ms of clock time so that delayed work posted while the
        // canvas is built has finished before the components are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        SchematicView canvas = (SchematicView) activity.findViewById(R.id.canvas);
        Vector<DrawableContainer> sets = canvas.getComponents();
        // Seven sets are expected for this rule; index 0 is the Triggers header, 1 and 2 are the
        // two conditions, 4 is the rule and 6 is the Wi-Fi action.
        assertEquals(7, sets.size());
        assertEquals("Triggers", set(sets, 0).getHeader().getName());
        // the sensor's stored value true# makes its condition blue
        assertEquals(BlockColor.BLUE, set(sets, 1).getComponent().getFillColor());
        assertEquals(BlockColor.GRAY, set(sets, 2).getComponent().getFillColor());
        // the rule is active, and the log has its 'in' but no 'out'
        IOComponentSet rule = set(sets, 4);
        assertEquals("Rule k1", rule.getComponent().getName());
        assertEquals(BlockColor.BLUE, rule.getComponent().getFillColor());
        assertEquals(BlockColor.BLUE, rule.getInputs().get(0).getFillColor());
        assertEquals(BlockColor.GRAY, rule.getOutputs().get(0).getFillColor());
        // rule k2's action wins the conflict over Wi-Fi
        IOComponentSet wifi = set(sets, 6);
        assertEquals(BlockColor.YELLOW, wifi.getComponent().getFillColor());

        // Tapping the centre of the Wi-Fi block's bounds starts the debug viewer, filtered by mode
        // key, component key and component instance key.
        Rect block = wifi.getBounds();
        tap(canvas, block.centerX(), block.centerY());
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android.cursor.dir/vnd.motorola.contextual.debug", log.getType());
        assertEquals("modekey = 'k1' AND compkey = 'com.motorola.contextual.actions' AND compinstkey = '" + WIFI + "'",
                log.getStringExtra("where"));
    }

    @Test
    public void aTriggerBelowTheScreenIsScrolledToAndATapOnItOpensTheLog() {
        long ruleId = rule("k3");
        condition(ruleId, "Charging", "ChargeSensor");
        condition(ruleId, "Dock", "DockSensor");
        condition(ruleId, "Headset", "HeadsetSensor");
        action(ruleId, 0);
        // Three conditions and two actions make the canvas taller than the scroll view, which
        // pushes the third trigger below the visible area.
        action(ruleId, 0);

        SchematicActivity activity = Robolectric.buildActivity(SchematicActivity.class,
                new Intent(context, SchematicActivity.class).putExtra("Key", "k3")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SchematicView canvas = (SchematicView) activity.findViewById(R.id.canvas);
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.vert_scroll_view);
        // Set 3 is the third condition, Headset; its bottom lies below the scroll view's height
        // but inside the canvas.
        Rect headset = set(canvas.getComponents(), 3).getBounds();
        assertTrue(scroll.getHeight() < headset.bottom);
        assertTrue(canvas.getHeight() >= headset.bottom);

        // After scrolling, the looper is idled so the new scroll position is applied before the
        // canvas's window location is read.
        scroll.scrollTo(0, headset.top);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        canvas.getLocationInWindow(at);
        // The tap goes to the decor view in window coordinates: the canvas's window position plus
        // the block's centre. This way it passes through the scroll view, which has to account for
        // the scroll offset.
        tap(activity.getWindow().getDecorView(), at[0] + headset.centerX(), at[1] + headset.centerY());
        Intent log = shadowOf(activity).getNextStartedActivity();
        // A trigger's log filter is only its sensor instance, with no mode or component key.
        assertEquals("compinstkey = 'HeadsetSensor'", log.getStringExtra("where"));
    }

    @Test
    public void withoutARuleKeyDrawsTheDemoCanvas() {
        // Without a "Key" extra no rule is loaded, and the activity draws a fixed demo with three
        // sets.
        SchematicActivity activity = Robolectric.buildActivity(SchematicActivity.class).setup().get();
        Vector<DrawableContainer> sets = ((SchematicView) activity.findViewById(R.id.canvas)).getComponents();
        assertEquals(3, sets.size());
        assertEquals("Vs1", set(sets, 0).getInputs().get(0).getName());
        assertEquals("Mode1", set(sets, 1).getComponent().getName());
        assertEquals("req2", set(sets, 2).getOutputs().get(1).getName());
    }
}
