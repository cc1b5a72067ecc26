/*
 * Lists the rules from RuleTable whose Flags is null or neither "s" nor "i", sorted by Name, with
 * each row showing name, description and icon. A tap opens the same context menu as a long press.
 * The menu has a schematic entry carrying the rule's Key, then two conflict entries for each of
 * the rule's actions. Every entry carries its own intent, so selecting one only starts that
 * intent.
 */
package com.motorola.contextual.smartrules.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;

import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.app.ConflictResolutionTestListActivity.Parm;
import com.motorola.contextual.smartrules.db.business.Conflicts;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.service.TriggerStateService;

/**
 * The app's start: lists the user's rules (not the suggested or invisible ones). A tap or a long
 * press on a rule opens its menu: its schematic, and the conflicts of each of its actions.
 */
public class LandingPageActivity extends RuleListActivityBase implements ViewBinder {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_landing_page_list);
        // the cold start sets the state of every trigger publisher
        startService(new Intent(this, TriggerStateService.class));

        // "Flags IS NULL" is needed because NOT IN on a NULL value yields NULL in SQL, which would
        // drop rules that have no flags.
        Cursor rules = new RuleTable().fetchWhere(this, null, "Flags IS NULL OR Flags NOT IN (?, ?)",
                new String[] {"s", "i"}, "Name", 0);
        startManagingCursor(rules);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.mm_list_row, rules,
                new String[] {"Name", "Description", "RuleIcon"},
                new int[] {R.id.first_line, R.id.second_line, R.id.rule_icon});
        // The activity binds the icon column itself in setViewValue; the two text columns are left
        // to the adapter.
        adapter.setViewBinder(this);
        setListAdapter(adapter);
        registerForContextMenu(getListView());
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false makes the adapter bind this view in its default way, as text.
        if (view.getId() != R.id.rule_icon) {
            return false;
        }
        ImageButton button = (ImageButton) view;
        button.setBackgroundDrawable(null);
        // The background is cleared and, when setRuleIcon reports false, the button falls back to
        // ic_default_w.
        button.setImageResource(setRuleIcon(cursor, button) ? 0 : R.drawable.ic_default_w);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Turns an ordinary tap into the context menu registered for the list in onCreate.
        openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The adapter's item is the rules cursor moved to that row, so the reads below return this
        // rule's values.
        Cursor rule = (Cursor) getListAdapter().getItem(info.position);
        menu.setHeaderTitle(rule.getString(rule.getColumnIndex("Name")));
        menu.add(R.string.debug).setIntent(new Intent(this, SchematicActivity.class)
                .putExtra("Key", rule.getString(rule.getColumnIndex("Key"))));

        // info.id is the list row's id, which is matched against FkRule_id. Column 0 is the
        // action's publisher key and column 1 the StateMach text used as the action's label.
        Cursor actions = new ActionTable().fetchWhere(this, new String[] {"ActPubKey", "StateMach"},
                "FkRule_id = ?", new String[] {String.valueOf(info.id)}, null, 0);
        if (actions == null) {
            return;
        }
        // Each action adds two entries. For example, a rule with 3 actions gets 1 + 6 = 7 menu
        // items.
        while (actions.moveToNext()) {
            String name = actions.getString(1);
            menu.add(getString(R.string.show_conflicts, name))
                    .setIntent(conflicts(info.id, actions.getString(0), Conflicts.Type.ACTIVE_ONLY));
            menu.add(getString(R.string.show_possible_conflicts, name))
                    .setIntent(conflicts(info.id, actions.getString(0), Conflicts.Type.ALL_POSSIBLE));
        }
        // This cursor is not managed by the activity, so it is closed here once the menu is built.
        actions.close();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        startActivity(item.getIntent());
        return true;
    }

    private Intent conflicts(long ruleId, String actPubKey, Conflicts.Type type) {
        // The conflict type travels as its enum ordinal, so the receiving activity must read it
        // back against the same order of Conflicts.Type.
        return new Intent(this, ConflictResolutionTestListActivity.class).putExtra(Parm.RULE_KEY, ruleId)
                .putExtra(Parm.ACTION_PUBLISHER_KEY, actPubKey).putExtra(Parm.CONFLICT_TYPE, type.ordinal());
    }
}
