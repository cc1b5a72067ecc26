/*
 * Shows, as a list, the actions that conflict with one rule's action, chosen by an action
 * publisher key and a conflict type passed as intent extras. onCreate reads and checks the extras
 * and builds the window title. It calls showList only when both the publisher key and a positive
 * rule key are present; showList queries Conflicts for a cursor and binds it through a
 * SimpleCursorAdapter. The activity is its own ViewBinder, so setViewValue formats each row's two
 * text lines and colours rows whose _id equals mRuleKey yellow and all others white.
 */
package com.motorola.contextual.smartrules.app;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.TextView;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.business.Conflicts;

public class ConflictResolutionTestListActivity extends ListActivity implements ViewBinder, Constants, DbSyntax {

    
    /**
     * Intent extra keys that callers use to launch this activity; each is prefixed with PACKAGE so
     * it does not clash with other extras.
     */
    public interface Parm {
        public static final String DISPLAY_TITILE   = PACKAGE + ".DisplayTitle";
        public static final String RULE_KEY         = PACKAGE + ".RuleKey";
        public static final String ACTION_PUBLISHER_KEY   = PACKAGE + ".ActionPublisherKey";
        public static final String CONFLICT_TYPE = PACKAGE + ".ConflictType";
    };//Parm


    private static final String  TAG = ConflictResolutionTestListActivity.class.getSimpleName();

    private Context mContext     = null;
    /**
     * Stays -1 until onCreate reads the extra; setViewValue compares each row's _id against it to
     * pick the highlight colour.
     */
    private long mRuleKey = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "In onCreate()");
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.display_rules_list);
        
        Bundle parms = getIntent().getExtras();
            
        if (parms == null) {
            Log.e(TAG, "input extras from intent are null");
    
        } else {  
            // Bundle.getLong yields 0 when the key is absent, so a missing rule key falls into the
            // "rule Key < 1" error branch below.
            mRuleKey = parms.getLong(Parm.RULE_KEY);
            String actionPubKey = parms.getString(Parm.ACTION_PUBLISHER_KEY);
            String title = parms.getString(Parm.DISPLAY_TITILE);
            // When no type is passed, the ordinal of ALL_POSSIBLE is used and then converted back
            // to the enum.
            int conflictTypeValue = parms.getInt(Parm.CONFLICT_TYPE, Conflicts.Type.ALL_POSSIBLE.ordinal()); 
            Conflicts.Type conflictType = Conflicts.convert(conflictTypeValue);
            
            if (title == null) {
                title = "Conflicting Actions";
            }

            // Errors appear only in a red title; these branches set no adapter, so the list stays
            // empty.
            if (actionPubKey == null) {
                title = title.concat(" - error: null parm actionPubKey");
                setTitleColor(Color.RED);
            } else if (mRuleKey < 1) {
                title = title.concat(" - error: rule Key < 1");
                setTitleColor(Color.RED);
            } else {
                // The success title replaces any supplied DISPLAY_TITILE; for example, rule key 12
                // ends it with " Conflicts with Rule_id: 12".
                title = conflictType.toString() + " Conflicts with Rule_id: " + mRuleKey;
                showList(mRuleKey, actionPubKey, conflictType);
            }
        
            setTitle(title);
        }
    }//onCreate


    private void showList(final long ruleId, final String actionPubKey, Conflicts.Type type) {
        
        // A null cursor leaves the activity without a list adapter, so nothing is listed.
        Cursor adapterCursor = Conflicts.getConflictingActionsCursor(mContext, actionPubKey, type);

        if (adapterCursor != null) {
            // Ties the cursor's lifecycle to this activity, so the activity deactivates and closes
            // it rather than this method.
            startManagingCursor(adapterCursor);
    
            // Each column here must exist in the cursor and maps by position onto one of the row
            // layout's two TextViews.
            String[] from = {"Name", "ActPubKey"};
            int[] to = {R.id.display_rules_first_line, R.id.display_rules_second_line};    
            final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                        this, R.layout.display_rules_list_row, 
                        adapterCursor, from, to);
            
            // Registering this activity as binder makes setViewValue run for every mapped view
            // before the adapter's default binding.
            adapter.setViewBinder(this);
            setListAdapter(adapter);
        }


    }//showList



    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        Log.i(TAG, "in setViewValue: " 
                + Integer.toHexString(view.getId()) 
                + ", class="
                + view.getClass().getSimpleName());


        // Returning true tells SimpleCursorAdapter the view was bound here; false, as for unknown
        // ids or non-TextViews, lets it apply its default text binding.
        boolean rc = false;
        // Throws if the cursor has no _id column, so every cursor bound here needs one.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));

        // rows belonging to the rule being examined are highlighted
        boolean isThisOne = (id == mRuleKey);

        switch (view.getId()) {

        case R.id.display_rules_first_line:
            if ( view instanceof TextView) {
                String name = cursor.getString(cursor.getColumnIndex("Name"));
                // For example, Name "Home" with _id 7 shows "Home (7)".
                String id_value = " (" + cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)) + ")";
                ((TextView) view).setText(name + id_value);
                if (isThisOne) {
                    ((TextView) view).setTextColor(Color.YELLOW);
                } else {
                    ((TextView) view).setTextColor(Color.WHITE);
                }

                rc = true;
            }

            break;

        case R.id.display_rules_second_line:
            if ( view instanceof TextView) {
                String actionPubKey = cursor.getString(cursor.getColumnIndex("ActPubKey"));
                // Action_id is read here although it is not in the adapter's from list, so the
                // cursor must still supply it.
                String Action_id = " / (Act._id: " + cursor.getLong(cursor.getColumnIndex("Action_id")) + ")";
                ((TextView) view).setText(actionPubKey + Action_id);
                if (isThisOne) {
                    ((TextView) view).setTextColor(Color.YELLOW);
                } else {
                    ((TextView) view).setTextColor(Color.WHITE);
                }

                rc = true;
            }
            break;

        default:
            break;
        }

        return rc;
    }//setViewValue

}//class
