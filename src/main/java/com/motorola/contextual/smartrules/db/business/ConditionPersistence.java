package com.motorola.contextual.smartrules.db.business;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Persistence of the conditions of the rules in the condition table, and the state of the
 * condition publishers.
 */
public class ConditionPersistence extends ConditionTable implements Constants, DbSyntax {

    private static final String TAG = ConditionPersistence.class.getSimpleName();

    /** view of the number of enabled conditions of enabled automatic rules per publisher */
    public static final String TRIGGER_STATE_VIEW_NAME = "TriggerStateView";

    /**
     * A publisher gets a row only if at least one enabled condition of an enabled, non-manual rule
     * uses it. A publisher with no such condition has no row; it is not counted as zero.
     */
    public static final String CREATE_TRIGGER_STATE_VIEW_SQL =
            " CREATE VIEW IF NOT EXISTS " + TRIGGER_STATE_VIEW_NAME +
            " AS SELECT  c.StatePubKey AS StatePubKey, COUNT( c._id) AS TriggerByStatusCount" +
            " FROM Condition AS  c" +
                " INNER JOIN Rule AS  r" +
                " ON  c.FkRule_id =  r._id" +
            " WHERE  r.Ena = 1 AND  r.Manual = 0 AND  c.EnabledCond = 1" +
            " GROUP BY  c.StatePubKey";

    public static final Uri TRIGGER_STATE_VIEW_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TRIGGER_STATE_VIEW_NAME + "/");

    /** extras of the start and stop broadcast to a condition publisher */
    public static final String EXTRA_PUBLISHER_STATE = PACKAGE + ".publisherstate";
    public static final String EXTRA_TIMESTAMP = PACKAGE + ".timestamp";

    /** one SQL string literal of a quoted list */
    private static final Pattern QUOTED_VALUE = Pattern.compile("'((?:[^']|'')*)'");

    /**
     * Inserts a condition.
     *
     * @return the URI of the new row, or null when the insert fails
     */
    public static Uri insertCondition(Context context, ConditionTuple conditionTuple) {
        try {
            return context.getContentResolver().insert(Schema.CONDITION_TABLE_CONTENT_URI,
                    new ConditionTable().toContentValues(conditionTuple));
        } catch (Exception e) {
            Log.e(TAG, "Insert to Condition Table failed");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the conditions that match the where clause.
     */
    public static void deleteCondition(Context context, String whereClause) {
        context.getContentResolver().delete(Schema.CONDITION_TABLE_CONTENT_URI, whereClause, null);
    }

    /**
     * Reads the trigger state view for the publishers.
     *
     * @param quotedPubKeys the publisher keys as SQL literals separated by commas, e.g. 'k1','k2'
     * @return a cursor with StatePubKey and TriggerByStatusCount for each publisher that enabled
     *         automatic rules use in an enabled condition, or null when the query fails
     */
    public static Cursor getTriggerStateViewCursor(Context context, String quotedPubKeys) {
        // Each literal becomes a bind argument instead of being pasted into the SQL. For
        // 'k1','it''s' the keys are k1 and it's, and the clause is StatePubKey IN (?,?).
        ArrayList<String> keys = new ArrayList<String>();
        StringBuilder in = new StringBuilder();
        // A null list is read as empty. find skips text outside the quotes, such as commas and
        // spaces.
        Matcher m = QUOTED_VALUE.matcher(quotedPubKeys == null ? "" : quotedPubKeys);
        while (m.find()) {
            // Undo the SQL doubling of quotes, because a bound value is taken exactly as given.
            keys.add(m.group(1).replace("''", "'"));
            in.append(in.length() == 0 ? "?" : ",?");
        }
        return context.getContentResolver().query(TRIGGER_STATE_VIEW_CONTENT_URI, null,
                "StatePubKey IN (" + in + ")", keys.toArray(new String[0]), null);
    }

    /**
     * Tells a condition publisher to start or stop publishing its state.
     *
     * @param pubKey the publisher key, the action of the broadcast
     * @param state "start" or "stop"
     * @param timestamp the time of the request
     */
    public static void sendBroadcastToPublisher(Context context, String pubKey, String state, long timestamp) {
        // The publisher key is the intent action, so only receivers registered for that action get
        // the request.
        Intent intent = new Intent(pubKey);
        intent.putExtra(EXTRA_PUBLISHER_STATE, state);
        intent.putExtra(EXTRA_TIMESTAMP, timestamp);
        context.sendBroadcast(intent);
    }
}
