/*
 * Tests the landing page's list of rules. Rules and an action are stored through the persistence
 * helpers, and the activity is then built. The tests check which rules are listed, and that
 * tapping a row opens a three-item menu. `pick` taps the first row, chooses a menu item and
 * returns the activity that the choice started. A second test checks the empty layout when no
 * rules exist.
 */
package com.motorola.contextual.smartrules.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.app.ConflictResolutionTestListActivity.Parm;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.Conflicts;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Inserts a rule with the given key and flags, naming it "Rule " + key and describing it as
     * "desc " + key, and returns its id from the insert URI.
     */
    private long rule(String key, String flags) {
        Uri uri = RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, key, 0, 0, 0, 0, null, flags,
                "Rule " + key, "desc " + key, null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0));
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Test
    public void listsTheUsersRulesAndOpensTheSchematicFromTheRulesMenu() {
        long id = rule("k1", null);
        // The rule with flags "s" is stored but must not appear; only "Rule k1" is counted in the
        // adapter.
        rule("suggested", "s");
        ActionPersistence.insertAction(context, new ActionTuple(-1, id, 1, 0, 0, 0, 0, null, "Wi-Fi on",
                "com.motorola.contextual.actions.Wifi", 0, "Wifi", "On", null, null, null, 0, null, null));

        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        ListView list = activity.getListView();
        // The looper is idled after the list view is fetched so that the list's rows are filled in
        // before they are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Rule k1", ((TextView) row.findViewById(R.id.first_line)).getText().toString());

        // a tap opens the rule's menu: its schematic, then the conflicts of each action
        Intent schematic = pick(activity, list, 0);
        assertEquals(SchematicActivity.class.getName(), schematic.getComponent().getClassName());
        assertEquals("k1", schematic.getStringExtra("Key"));
        // Menu item 2 opens the conflict list for the rule's only action, with the rule id, the
        // Wi-Fi publisher key and the ALL_POSSIBLE type ordinal as extras.
        Intent conflicts = pick(activity, list, 2);
        assertEquals(ConflictResolutionTestListActivity.class.getName(), conflicts.getComponent().getClassName());
        assertEquals(id, conflicts.getLongExtra(Parm.RULE_KEY, 0));
        assertEquals("com.motorola.contextual.actions.Wifi", conflicts.getStringExtra(Parm.ACTION_PUBLISHER_KEY));
        assertEquals(Conflicts.Type.ALL_POSSIBLE.ordinal(), conflicts.getIntExtra(Parm.CONFLICT_TYPE, -1));
    }

    /**
     * Always taps row 0, so every call opens the menu of the first listed rule. Each call takes
     * one intent off the started-activity queue, so calls return the launches in the order they
     * happened.
     */
    private static Intent pick(LandingPageActivity activity, ListView list, int item) {
        shadowOf(list).performItemClick(0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu must hold exactly three items: the schematic and one conflicts item for each
        // action, and the rule here has one action.
        assertEquals(3, menu.getListView().getCount());
        shadowOf(menu.getListView()).performItemClick(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutRulesShowsTheNoRulesLayout() {
        // No rules are stored, so the list's empty view is shown and the list itself is gone.
        LandingPageActivity activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        View empty = activity.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.getListView().getVisibility());
        assertEquals("No rules", ((TextView) empty).getText().toString());
    }
}
