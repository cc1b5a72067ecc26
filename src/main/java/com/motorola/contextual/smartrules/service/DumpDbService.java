/*
 * Looks up the rule whose row id arrives in the "_id" extra, then writes one debug row for each of
 * its actions and then each of its conditions. Each row carries the rule's name and key. Nothing
 * is written when the service type is not REGULAR or no rule matches.
 */
package com.motorola.contextual.smartrules.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.ConditionTuple;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;

import java.util.ArrayList;

/**
 * Writes the actions and conditions of a rule to the debug log, one row each, under the rule's
 * key: started with SERVICE_TYPE "REGULAR" and the rule's "_id" when a sample or suggested rule
 * is accepted.
 */
public class DumpDbService extends IntentService implements Constants, DbSyntax {

    private static final String TAG = DumpDbService.class.getSimpleName();

    /** string extra: the kind of dump; REGULAR dumps the rule of the "_id" extra */
    public static final String SERVICE_TYPE = PACKAGE + ".servicetype";

    public DumpDbService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as null, which equals() treats as a mismatch, so the intent is
        // only logged.
        if (!"REGULAR".equals(intent.getStringExtra(SERVICE_TYPE))) {
            Log.e(TAG, "Unknown service type " + intent.getStringExtra(SERVICE_TYPE));
            return;
        }
        // Without an "_id" extra the id is -1, which is looked up like any other id and falls
        // through to the empty check below.
        long ruleId = intent.getLongExtra("_id", -1);
        String id = Long.toString(ruleId);
        // The id is passed as a bound string argument, and only the first row returned is used.
        ArrayList<RuleTuple> rules = new RuleTable().fetchList(this, "_id = ?", id);
        if (rules == null || rules.isEmpty()) {
            Log.e(TAG, "No rule " + ruleId);
            return;
        }
        RuleTuple rule = rules.get(0);
        // Rows are matched on FkRule_id, the rule's row id, not on the rule's key.
        ArrayList<ActionTuple> actions = new ActionTable().fetchList(this, "FkRule_id = ?", id);
        for (ActionTuple action : actions) {
            // Arguments follow the order used by writeInfoToDebugTable: the target state fills its
            // null slot, "Action" is the message, the description is the data, and the publisher
            // key is the component instance key.
            DebugTable.writeToDebugViewer(this, "internal", rule.getName(), action.getTargetState(),
                    rule.getKey(), "Smartrules Internal", "Action", action.getDescription(),
                    PACKAGE, action.getPublisherKey());
        }
        ArrayList<ConditionTuple> conditions = new ConditionTable().fetchList(this, "FkRule_id = ?", id);
        for (ConditionTuple condition : conditions) {
            DebugTable.writeToDebugViewer(this, "internal", rule.getName(), condition.getTargetState(),
                    rule.getKey(), "Smartrules Internal", "Condition", condition.getDescription(),
                    PACKAGE, condition.getPublisherKey());
        }
    }
}
