package com.motorola.contextual.virtualsensor.manager.db;

import android.net.Uri;

import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;

/**
 * Content URIs of the virtual sensor database tables.
 */
public interface Schema {

    /**
     * The same Uri object as VirtualSensorTable.CONTENT_URI, so the two names cannot drift apart.
     */
    public static final Uri VS_TABLE_CONTENT_URI = VirtualSensorTable.CONTENT_URI;
}
