package com.motorola.contextual.virtualsensor.manager.db.provider;

import android.content.ContentProvider;

/**
 * Base of the content providers that serve the virtual sensor database; the database itself is
 * opened on demand through SQLiteManager.
 */
public abstract class SQLiteContentProvider extends ContentProvider {

    /* @see android.content.ContentProvider#onCreate() */
    @Override
    public boolean onCreate() {
        // Nothing is opened here; returning true reports that the provider started.
        return true;
    }
}
