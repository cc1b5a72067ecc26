/*
 * Checks the home-screen widget end to end. A broadcast reaches the widget's receiver, which
 * starts HomeScreenWidget.UpdateService. The test runs that service itself, then applies the views
 * it builds into a FrameLayout so the three text lines can be read as ordinary views. Rules
 * inserted beforehand decide what those lines say.
 */
package com.motorola.contextual.smartrules.homescreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.app.LandingPageActivity;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Inserts an enabled rule whose name is also its key. The lastActive value is what the first
     * test varies to decide which active rule is shown as the latest.
     */
    private void rule(String name, int active, String flags, int source, long lastActive) {
        RulePersistence.insertRule(context, new RuleTuple(-1, 1, 0f, name, active, 0, source, 0, null, flags,
                name, null, null, null, null, null, 0, null, 0, 0, null, null, lastActive, 0, 0, 0, null, 0));
    }

    /** the widget's views as the update service builds them after the update broadcast */
    private View updatedWidget(String action) {
        context.sendBroadcast(new Intent(action));
        // Idling the main looper runs the receiver, which queues the service start. Robolectric
        // only records that start, so the service is built and started by hand below.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(HomeScreenWidget.UpdateService.class.getName(), started.getComponent().getClassName());
        HomeScreenWidget.UpdateService service =
                Robolectric.buildService(HomeScreenWidget.UpdateService.class, started).create().startCommand(0, 1).get();
        // buildUpdate is given the service as its Context. apply inflates the result under a
        // throwaway parent so findViewById works on it.
        return service.buildUpdate(service).apply(context, new FrameLayout(context));
    }

    private static String text(View widget, int id) {
        TextView line = (TextView) widget.findViewById(id);
        // A line that is not visible reads as null, so assertEquals(null, ...) checks that the
        // line is hidden.
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
    }

    @Test
    public void showsTheLatestActiveRuleTheOthersAndTheSuggestionsAndOpensTheLandingPage() {
        // Two active rules with last-active times 100 and 200, one inactive rule, and one with
        // flags "s" and source 3. The expected lines are the later active rule "Meeting", "and 1
        // other" for "Sleep", and the last rule counted as one suggestion.
        rule("Sleep", 1, null, 0, 100);
        rule("Meeting", 1, null, 0, 200);
        rule("Home", 0, null, 0, 300);
        rule("Suggested", 0, "s", 3, 0);

        View widget = updatedWidget(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertEquals("Meeting", text(widget, R.id.rules_line));
        assertEquals("and 1 other", text(widget, R.id.number_line));
        assertEquals("1 suggestions", text(widget, R.id.suggestion_line));

        // Clicking the suggestion line fires its intent, which the test expects to start
        // LandingPageActivity.
        widget.findViewById(R.id.suggestion_line).performClick();
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tellsWhenThereAreNoRulesOrNoneIsActive() {
        // The custom update action takes the same path as the system one. With no rules, the
        // suggestion line is hidden; after one inactive rule is added, the text changes to "No
        // active rules".
        View widget = updatedWidget("com.motorola.contextual.smartrules.widgetupdate");
        assertEquals("No rules", text(widget, R.id.rules_line));
        assertEquals("Add a rule to get started", text(widget, R.id.number_line));
        assertEquals(null, text(widget, R.id.suggestion_line));

        rule("Home", 0, null, 0, 0);
        widget = updatedWidget("com.motorola.contextual.smartrules.widgetupdate");
        assertEquals("No active rules", text(widget, R.id.rules_line));
        assertEquals("Tap to view your rules", text(widget, R.id.number_line));
    }
}
