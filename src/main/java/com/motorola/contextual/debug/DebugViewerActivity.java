/*
 * Reads the debug log through DebugProvider, passing the caller's "where" extra as the raw
 * selection (a missing extra lists every row), and shows each row's message above its state,
 * newest timestamp first.
 */
package com.motorola.contextual.debug;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the rows of the debug log that match the "where" extra, newest first.
 */
public class DebugViewerActivity extends ListActivity {

    private static final String[] FROM = {DebugTable.Columns.MESSAGE, DebugTable.Columns.STATE};

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String where = getIntent().getStringExtra("where");
        Cursor cursor = getContentResolver().query(DebugTable.DEBUG_DB_URI, null, where, null,
                DebugTable.Columns.TIMESTAMP + " DESC");
        if (cursor != null) {
            // Ties the cursor to the activity's lifecycle, so it is released along with the
            // activity.
            startManagingCursor(cursor);
            setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                    FROM, new int[] {android.R.id.text1, android.R.id.text2}));
        }
    }
}
