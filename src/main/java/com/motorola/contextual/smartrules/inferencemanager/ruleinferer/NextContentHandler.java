/*
 * Passes the intent's EXTRA_NEXT_CONTENT text to NextTablePersistence.populateNextTable and
 * returns its result; a missing or empty extra makes populateNextTable load its asset file
 * instead.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NextContentHandler extends InferenceHandler {

    NextContentHandler (Context context, Intent intent, String tag) {
        super(context,intent,tag);
    }
    
    @Override         
    boolean handleIntent() {
        Log.i(TAG, "Handling Next content "  + mIncomingIntent.toURI());
        String nextContent = mIncomingIntent.getStringExtra(EXTRA_NEXT_CONTENT);
        NextTablePersistence ntHandle = new NextTablePersistence(mContext ,TAG);
        return ntHandle.populateNextTable(mContext, nextContent);
    }
}
