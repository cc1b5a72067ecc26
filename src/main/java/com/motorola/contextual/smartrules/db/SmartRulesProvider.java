/*
 * Serves smartrules.db through a single provider in which the URI's first path segment selects a
 * table or view by its name. The helper creates the database on first open by running CREATE_SQL
 * in order. Queries may name any of the five tables or nine views, while insert, update and delete
 * accept only the tables, and any other name throws IllegalArgumentException. Queries watch their
 * URI for changes. An insert notifies on the new row's URI, and an update or delete notifies on
 * the given URI only when a row changed.
 */
package com.motorola.contextual.smartrules.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ConditionBuilderTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTable;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.view.ConditionBuilderConditionView;
import com.motorola.contextual.smartrules.db.table.view.ConditionBuilderMasterView;
import com.motorola.contextual.smartrules.db.table.view.ConditionBuilderRuleView;
import com.motorola.contextual.smartrules.db.table.view.ConditionSensorView;
import com.motorola.contextual.smartrules.db.table.view.RuleActionView;
import com.motorola.contextual.smartrules.db.table.view.RuleConditionView;
import com.motorola.contextual.smartrules.db.table.view.RuleMasterView;
import com.motorola.contextual.smartrules.db.table.view.RuleView;

import java.util.Arrays;
import java.util.List;

/**
 * Serves the rules database at content://com.motorola.contextual.smartrules/&lt;Table or View&gt;/:
 * insert, query, update and delete on the tables, query on the views.
 */
public class SmartRulesProvider extends ContentProvider implements Constants, DbSyntax {

    /**
     * Kept apart from the debug log's own file, debug.db.
     */
    private static final String DATABASE_NAME = "smartrules.db";

    /**
     * The only names that getName accepts when tableOnly is true, so these are the only names that
     * can be written.
     */
    private static final List<String> TABLES = Arrays.asList(RuleTable.TABLE_NAME,
            ActionTable.TABLE_NAME, ConditionTable.TABLE_NAME, ConditionSensorTable.TABLE_NAME,
            ConditionBuilderTable.TABLE_NAME);

    /**
     * Names that can be queried but never written; the trigger state view is defined by
     * ConditionPersistence.
     */
    private static final List<String> VIEWS = Arrays.asList(RuleView.VIEW_NAME,
            RuleActionView.VIEW_NAME, RuleConditionView.VIEW_NAME, ConditionSensorView.VIEW_NAME,
            RuleMasterView.VIEW_NAME, ConditionBuilderRuleView.VIEW_NAME,
            ConditionBuilderConditionView.VIEW_NAME, ConditionBuilderMasterView.VIEW_NAME,
            ConditionPersistence.TRIGGER_STATE_VIEW_NAME);

    /** the schema, in the order it is created: views after the tables and views they read */
    private static final String[] CREATE_SQL = {
        RuleTable.CREATE_TABLE_SQL,
        ActionTable.CREATE_TABLE_SQL,
        ConditionTable.CREATE_TABLE_SQL,
        ConditionSensorTable.CREATE_TABLE_SQL,
        ConditionBuilderTable.CREATE_TABLE_SQL,
        ActionTable.CREATE_PARENT_FKEY_INDEX,
        ConditionTable.CREATE_PARENT_FKEY_INDEX,
        ConditionSensorTable.CREATE_PARENT_FKEY_INDEX,
        ConditionBuilderTable.CREATE_RULE_FKEY_INDEX,
        ConditionBuilderTable.CREATE_CONDITION_FKEY_INDEX,
        RuleView.CREATE_VIEW_OUTER_JOIN,
        RuleActionView.CREATE_VIEW_OUTER_JOIN,
        RuleConditionView.CREATE_VIEW_OUTER_JOIN,
        ConditionSensorView.CREATE_VIEW_INNER_JOIN_SQL,
        RuleMasterView.CREATE_VIEW_OUTER_JOIN,
        ConditionBuilderRuleView.CREATE_VIEW_INNER_JOIN_SQL,
        ConditionBuilderConditionView.CREATE_VIEW_INNER_JOIN_SQL,
        ConditionBuilderMasterView.CREATE_VIEW_OUTER_JOIN_SQL,
        ConditionPersistence.CREATE_TRIGGER_STATE_VIEW_SQL
    };


    private SchemaOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The helper is fixed at version 1 and its onUpgrade does nothing, so a change to
        // CREATE_SQL reaches only newly created database files.
        mHelper = new SchemaOpenHelper(getContext(), DATABASE_NAME, CREATE_SQL);
        return true;
    }

    /**
     * @return the table or view that the URI names
     * @throws IllegalArgumentException for an unknown name, or a view where a table is needed
     */
    private static String getName(Uri uri, boolean tableOnly) {
        // An empty path gives null, which neither list contains, so it throws. Segments after the
        // first are ignored, so <name>/5 works on the whole <name> table and the 5 does not
        // restrict the rows.
        String name = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        // A view name with tableOnly true is not in TABLES, and tableOnly short-circuits the rest,
        // so it throws. With tableOnly false, VIEWS contains the name and it is returned.
        if (!TABLES.contains(name) && (tableOnly || !VIEWS.contains(name))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return name;
    }

    @Override
    public String getType(Uri uri) {
        // For example, a valid name gives
        // vnd.android.cursor.dir/vnd.com.motorola.contextual.smartrules.<name>.
        return "vnd.android.cursor.dir/vnd." + PACKAGE + "." + getName(uri, false);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Views are queried exactly like tables; selection, arguments and sort order are passed
        // through unchanged.
        Cursor cursor = mHelper.getReadableDatabase().query(getName(uri, false), projection,
                selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insertOrThrow(getName(uri, true), null, values);
        // Observers registered on the table URI receive this row URI only if they registered for
        // descendants.
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(getName(uri, true), values, selection, selectionArgs);
        // A count of zero sends no notification, so watching cursors are not re-queried for
        // nothing.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = mHelper.getWritableDatabase().delete(getName(uri, true), selection, selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
