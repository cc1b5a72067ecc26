package com.motorola.contextual.smartrules.app;

import android.content.Context;
import android.database.Cursor;

/**
 * This interface is used for Query calls
 *
 */
interface AsyncTaskQueryHandler {
	/**
	 * Delivers the cursor of visible rules once the query completes; the parameter may be used by
	 * the implementer for list display.
	 */
	void onVisibleRulesListQueryFinished(final Cursor visibleRulesListCursor);
	Context getContext();
}
