package com.motorola.contextual.smartrules.db.business;

import android.content.Context;
import android.database.Cursor;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;

/**
 * Conflicts between rules: the rules whose actions drive the same action publisher.
 */
public class Conflicts implements Constants, DbSyntax {

    /**
     * Which conflicts to find.
     */
    public enum Type {
        /** every enabled rule with an enabled action of the publisher */
        ALL_POSSIBLE,
        /** only active rules whose action of the publisher is active */
        ACTIVE_ONLY
    }

    /** the rule's name, read beside the action row */
    private static final String RULE_NAME = "(SELECT Name FROM Rule WHERE Rule._id = FkRule_id)";

    /**
     * @return the type with this ordinal, ALL_POSSIBLE when there is none
     */
    public static Type convert(int ordinal) {
        // An ordinal out of range, e.g. -1 or 5, falls back to ALL_POSSIBLE rather than failing.
        for (Type type : Type.values()) {
            if (type.ordinal() == ordinal) return type;
        }
        return Type.ALL_POSSIBLE;
    }

    /**
     * Finds the rules whose actions drive the publisher.
     *
     * @return a cursor with the rule's _id and Name, and the action's ActPubKey and Action_id;
     *         for ACTIVE_ONLY the winning action comes first. Null when the query fails.
     */
    public static Cursor getConflictingActionsCursor(Context context, String actPubKey, Type type) {
        // The rule's id is returned as _id and the action's own id as Action_id, so each row is
        // keyed by its rule.
        String[] projection = {"FkRule_id AS _id", RULE_NAME + " AS Name", "ActPubKey", "_id AS Action_id"};
        // The rule subquery's parenthesis is left open here and is closed in both branches below.
        String where = "ActPubKey = ? AND EnabledAct = 1 AND FkRule_id IN (SELECT _id FROM Rule WHERE Ena = 1";
        String orderBy = null;
        if (type == Type.ACTIVE_ONLY) {
            where += " AND Act = 1) AND ActiveAct = 1";
            // Winners sort first. Among equals, the rule with the latest LastActDT comes first.
            // ALL_POSSIBLE passes no order, so the provider decides.
            orderBy = "ConfWinner DESC, (SELECT LastActDT FROM Rule WHERE Rule._id = FkRule_id) DESC";
        } else {
            where += ")";
        }
        return context.getContentResolver().query(Schema.ACTION_TABLE_CONTENT_URI, projection, where,
                new String[] {actPubKey}, orderBy);
    }
}
