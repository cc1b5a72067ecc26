/*
 * Tests the debug list that shows which rules have actions conflicting with a given rule's action.
 * `ruleWithWifi` stores a rule with one Wi-Fi action, and `start` opens the list with a rule id, a
 * publisher key and the ACTIVE_ONLY conflict type as intent extras. The tests check the title, the
 * rows and their colours, and the error title when no publisher key is given.
 */
package com.motorola.contextual.smartrules.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConflictResolutionTestListActivityTest {

    private static final String WIFI = "com.motorola.contextual.actions.Wifi";

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Inserts an enabled rule whose only action is Wi-Fi on, with `confWinner` as the action's
     * conflict-winner flag. It returns the new rule's id, parsed from the last path segment of the
     * insert URI.
     */
    private long ruleWithWifi(String key, int confWinner) {
        Uri uri = RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, key, 1, 0, 0, 0, null, null,
                "Rule " + key, null, null, null, null, null, 0, null, 0, 0, null, null, 0, 0, 0, 0, null, 0));
        long ruleId = Long.parseLong(uri.getLastPathSegment());
        ActionPersistence.insertAction(context, new ActionTuple(-1, ruleId, 1, 1, confWinner, 0, 0, null, "Wi-Fi on",
                WIFI, 0, "Wifi", "On", null, null, null, 0, null, null));
        return ruleId;
    }

    private ConflictResolutionTestListActivity start(long ruleKey, String actPubKey) {
        // The conflict type travels as the enum ordinal, so the activity must map the int back to
        // `Conflicts.Type`.
        Intent intent = new Intent(context, ConflictResolutionTestListActivity.class).putExtra(Parm.RULE_KEY, ruleKey)
                .putExtra(Parm.ACTION_PUBLISHER_KEY, actPubKey)
                .putExtra(Parm.CONFLICT_TYPE, Conflicts.Type.ACTIVE_ONLY.ordinal());
        return Robolectric.buildActivity(ConflictResolutionTestListActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheRulesWhoseActionsConflictAndMarksTheRuleAsked() {
        // Both rules use the same Wi-Fi publisher key, which is what makes them conflict; only
        // rule "b" has its action marked as the winner.
        long loser = ruleWithWifi("a", 0);
        long winner = ruleWithWifi("b", 1);

        ConflictResolutionTestListActivity activity = start(loser, WIFI);
        ShadowLooper.idleMainLooper();
        // The title names the conflict type and the id of the rule that was asked about.
        assertEquals("ACTIVE_ONLY Conflicts with Rule_id: " + loser, activity.getTitle().toString());
        ListView list = activity.getListView();
        // Two rows: the other conflicting rule comes first, and the rule that was asked about
        // comes second.
        assertEquals(2, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.display_rules_first_line);
        // A row's first line reads "name (id)", for example "Rule b (2)" when the winner got id 2.
        assertEquals("Rule b (" + winner + ")", first.getText().toString());
        assertEquals(Color.WHITE, first.getCurrentTextColor());
        TextView asked = (TextView) list.getChildAt(1).findViewById(R.id.display_rules_first_line);
        // The rule that was asked about is marked by a yellow first line; the other rows stay
        // white.
        assertEquals(Color.YELLOW, asked.getCurrentTextColor());
        TextView second = (TextView) list.getChildAt(1).findViewById(R.id.display_rules_second_line);
        // The second line starts with the action's publisher key, followed by the action's own id.
        assertTrue(second.getText().toString().startsWith(WIFI + " / (Act._id: "));
    }

    @Test
    public void withoutAPublisherKeyShowsTheErrorAndNoList() {
        // With a null publisher key the activity sets an error title and never sets a list
        // adapter, so `getListAdapter` returns null.
        ConflictResolutionTestListActivity activity = start(ruleWithWifi("a", 0), null);
        assertEquals("Conflicting Actions - error: null parm actionPubKey", activity.getTitle().toString());
        assertNull(activity.getListAdapter());
    }
}
