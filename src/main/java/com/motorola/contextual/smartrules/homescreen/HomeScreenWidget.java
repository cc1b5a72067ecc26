package com.motorola.contextual.smartrules.homescreen;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.app.LandingPageActivity;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.business.SuggestionsPersistence;
import com.motorola.contextual.smartrules.util.Util;

/**
 * This class implements the contextual aware home screen widget.
 *
 */
public class HomeScreenWidget extends AppWidgetProvider implements Constants, DbSyntax {

    private static final String TAG = HomeScreenWidget.class.getSimpleName();

    /**
     * This method is called any time an AppWidgetManager.update call is made.
     * Normally this happens whenever a user adds a widget to their home screen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {

        Log.i(TAG, "onUpdate()");
    }

    /**
    * This method is called for every broadcast and before each of the above callback methods.
    * The widget update logic is started on a widget update or a smart rules widget update broadcast.
    *
    */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "in onReceive " + intent.toString());
        // The superclass is called first so that the standard widget broadcasts still reach the
        // AppWidgetProvider callbacks such as onUpdate.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // The null check comes first because a broadcast may have no action, and calling equals on
        // null would throw.
        if ((action != null) && ((action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
                || (action.equals("com.motorola.contextual.smartrules.widgetupdate")))) {

            Log.i(TAG, "Update the widget");
            // The view is built in UpdateService rather than here, because onReceive should return
            // quickly and the build runs content provider queries.
            context.startService(new Intent(context, UpdateService.class));
        }
    }

    /**
     * This static helper method returns an empty widget view
     */
    public static RemoteViews getEmptyRemoteView(Context context) {

        return new RemoteViews(context.getPackageName(), R.layout.ca_widget_home_screen);
    }

    /**
     * This static helper method sets the text view to launch the Landing Page Activity on click
     */
    private static RemoteViews setWidgetTextClick(Context context, RemoteViews view) {

        Log.i(TAG, "Setting the widget text area to launch Landing Page Activity");
        if (view == null) {
            view = HomeScreenWidget.getEmptyRemoteView(context);
        }

        // Set up the intent for bringing up Landing Page Activity when the widget is pressed
        Intent intent = new Intent(context, LandingPageActivity.class);
        // Request code 0 and flags 0 mean every call gets back the same PendingIntent for this
        // intent, so repeated widget updates do not pile up separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        view.setOnClickPendingIntent(R.id.widget_wrapper, pendingIntent);
        view.setOnClickPendingIntent(R.id.title_line, pendingIntent);
        view.setOnClickPendingIntent(R.id.rules_line, pendingIntent);
        // All eight click targets share one PendingIntent, so a tap anywhere on the widget, not
        // only the wrapper, opens the Landing Page Activity.
        view.setOnClickPendingIntent(R.id.number_line, pendingIntent);
        view.setOnClickPendingIntent(R.id.suggestion_line, pendingIntent);
        view.setOnClickPendingIntent(R.id.ca_image, pendingIntent);
        view.setOnClickPendingIntent(R.id.background_wrapper_top, pendingIntent);
        view.setOnClickPendingIntent(R.id.background_wrapper_bottom, pendingIntent);

        return view;
    }

    /**
     * The update logic must be called from a service started inside the onReceive method. The
     * widget will be updated at the beginning of onStart() in the UpdateService.
     */
    public static class UpdateService extends Service {

        /**
         * The active rules, number of suggestions and other text strings as
         * appropriate are refreshed here.
         *
         * @param intent
         * @param startId
         */
        @Override
        public void onStart(Intent intent, int startId) {

            Log.i(TAG, "onStart()");

            // Build the update view
            RemoteViews updateViews = buildUpdate(this);

            // Update the widget
            ComponentName thisWidget = new ComponentName(this, HomeScreenWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);
            Log.i(TAG, "widget updated");
            stopSelf(startId);
        }

        /**
         * This method is required by the Service class. UpdateService does not need to implement
         * this method and can insert a null return so as to claim that nothing will happen if this
         * is binded to.
         */
        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means this service does not accept binding. It is only started
            // through startService.
            return null;
        }

        /**
         * This method is called upon widget update
         *
         */
        public RemoteViews buildUpdate(Context context) {

            // Build an update that holds the updated widget contents.
            RemoteViews updateViews = HomeScreenWidget.getEmptyRemoteView(context);

            // Set the text area click out ..
            updateViews = HomeScreenWidget.setWidgetTextClick(context, updateViews);

            /*
             * Check current count of rules without flags in the database. If such rules are present then we assume that
             * the user has opted into context aware.
             */
            String rule2Where = "Flags IS NULL";

            ContentResolver resolver = context.getContentResolver();
            // This query returns rules whose Flags column is null. Only its row count is used, to
            // decide which of the two message sets processRuleCursor shows.
            Cursor ruleCursor1 = resolver.query(Schema.RULE_TABLE_CONTENT_URI, null, rule2Where, null, null);
            if (ruleCursor1 != null) {
                try {
                    processRuleCursor(context, ruleCursor1, updateViews);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed in finally so it is released even when
                    // processRuleCursor throws, since the catch only prints the stack trace.
                    if (!ruleCursor1.isClosed()) {
                        ruleCursor1.close();
                    }
                }
            }

            // The suggestion line is only filled in when the notify-suggestions preference is set.
            // Otherwise it keeps its state from the base layout.
            if (Util.getSharedPrefStateValue(this, NOTIFY_SUGGESTIONS_PREF, TAG)) {
                int suggestionCount = SuggestionsPersistence.getCount(context);
                // With zero suggestions nothing is written, so the line is never shown reading "0
                // suggestions".
                if (suggestionCount > 0) {
                    // For example, 3 suggestions gives the text "3" followed by a space and the
                    // suggestions string.
                    String textDisplay = suggestionCount + " " + context.getString(R.string.suggestions);
                    updateViews.setTextViewText(R.id.suggestion_line, textDisplay);
                    updateViews.setViewVisibility(R.id.suggestion_line, View.VISIBLE);
                }
            }

            return updateViews;
        }

        /**
         * This method is called to process the rule cursor and show the active rules.
         *
         * @param context
         * @param ruleCursor1
         * @param updateViews
         */
        private void processRuleCursor(Context context, Cursor ruleCursor1, RemoteViews updateViews) {

            if (ruleCursor1.getCount() > 0) {
                // Now find how many of these have been activated by the user
                String rule2Where = "Act = '1' AND Flags IS NULL";
                // Sorting by last activation time, newest first, puts the most recently activated
                // rule in the first row, and that row's name goes on the rules line.
                String orderBy = "LastActDT  DESC";
                ContentResolver resolver = context.getContentResolver();
                Cursor ruleCursor2 = resolver.query(Schema.RULE_TABLE_CONTENT_URI, null, rule2Where, null, orderBy);
                if (ruleCursor2 == null) {
                    Log.e(TAG, "ruleCursor2 is null!");
                    // When the second query fails, the rules and number lines are not set and keep
                    // their state from the base layout.
                    return;
                } else {
                    try {
                        if (ruleCursor2.getCount() > 0) {
                            // There are some rules activated by the user, first write the most recent rule
                            Log.i(TAG, "Active rules present");
                            // getCount is already known to be positive here, so moveToFirst lands
                            // on a real row before its name is read.
                            ruleCursor2.moveToFirst();
                            String ruleName = ruleCursor2.getString(ruleCursor2.getColumnIndex("Name"));
                            String textDisplay;
                            int rulesTotal = ruleCursor2.getCount();

                            updateViews.setTextViewText(R.id.rules_line, ruleName);

                            // Check rules count, if there are more than 1 rules active then inform the user
                            if (rulesTotal > 1) {
                                // The first rule is already named on the rules line, so only the
                                // remaining rules are counted. For example, 4 active rules gives
                                // the and string, then 3, then the other string.
                                int otherRules = rulesTotal - 1;
                                textDisplay = context.getString(R.string.and) + " " + otherRules + " "
                                        + context.getString(R.string.other);
                                updateViews.setTextViewText(R.id.number_line, textDisplay);
                                updateViews.setViewVisibility(R.id.number_line, View.VISIBLE);
                            } else {
                                // We have only one rule active, hide the count line
                                updateViews.setViewVisibility(R.id.number_line, View.GONE);
                            }
                        } else {
                            Log.i(TAG, "No active rules currently");
                            String textDisplay = context.getString(R.string.no_active_rules);
                            updateViews.setTextViewText(R.id.rules_line, textDisplay);
                            textDisplay = context.getString(R.string.view_rule_list);
                            updateViews.setTextViewText(R.id.number_line, textDisplay);
                            updateViews.setViewVisibility(R.id.number_line, View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (!ruleCursor2.isClosed()) {
                            ruleCursor2.close();
                        }
                    }
                }
            } else {
                // This branch runs when no rule has a null Flags value, and it prompts the user to
                // add a rule.
                Log.i(TAG, "User has opted into context aware and has no rules");
                updateViews.setTextViewText(R.id.rules_line, context.getString(R.string.no_rules));
                updateViews.setTextViewText(R.id.number_line, context.getString(R.string.add_rule_message));
                updateViews.setViewVisibility(R.id.number_line, View.VISIBLE);
            }
        }
    }
}
