package com.motorola.contextual.smartrules.app;

import android.database.Cursor;

/**
 * This interface is used to handle Task calls
 *
 */
interface AsyncTaskHandler {
    /**
     * this method is called when the task of loading $ setting rules is over, and the cursor for
     * that data is available for use
     * 
     * @param cursor
     */
    void onSettingControlListQueryFinished(final Cursor cursor);
}
