/*
 * Collects the content URIs of the five rule tables in one interface, so that classes implementing
 * it can reach them without naming each table class. Each constant is the same Uri object that its
 * table class defines as CONTENT_URI.
 */
package com.motorola.contextual.smartrules.db;

import android.net.Uri;

import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;

/**
 * Content URIs of the rules database tables.
 */
public interface Schema {

    public static final Uri RULE_TABLE_CONTENT_URI = RuleTable.CONTENT_URI;

    public static final Uri ACTION_TABLE_CONTENT_URI = ActionTable.CONTENT_URI;

    public static final Uri CONDITION_TABLE_CONTENT_URI = ConditionTable.CONTENT_URI;

    public static final Uri CONDITION_SENSOR_TABLE_CONTENT_URI = ConditionSensorTable.CONTENT_URI;

    public static final Uri CONDITION_BUILDER_TABLE_CONTENT_URI = ConditionBuilderTable.CONTENT_URI;
}
