package com.motorola.contextual.virtualsensor.manager.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.db.DbSyntax;
import com.motorola.contextual.virtualsensor.manager.db.table.TableBase;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;
import com.motorola.contextual.virtualsensor.manager.utils.Utilities;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.xmlparser.VsmXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Content provider class for VSM DB
 *
 */
public class Provider extends SQLiteContentProvider implements Constants, DbSyntax {

    /**
     * Static state is shared by every Provider instance in the process.
     */
    private static final String TAG = Provider.class.getSimpleName();
    /**
     * Stays null until onCreate runs; readers calling earlier get null.
     */
    private static Context applicationContext;
    /**
     * Set once in onCreate from isDataCleared and changed afterwards only through the synchronized
     * setter.
     */
    private static boolean processStartedDataCleared = false;

    /**
     * Get the Application context.
     * @return A context
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Get the state of the data cleared.
     * @return true or false
     */
    public static synchronized boolean isProcessStartedDataCleared() {
        return processStartedDataCleared;
    }

    /**
     * Set the state of the data cleared.
     * @param provider_started the data cleared
     * @return None
     */
    public static synchronized void setProcessStartedDataCleared(boolean provider_started) {
        processStartedDataCleared = provider_started;
    }

    /**
     * @param None
     * @return boolean isDataCleared Return the data cleared state
     */
    private boolean isDataCleared() {
        // True only when the database file is absent; a file that exists but holds no rows counts
        // as not cleared.
        boolean dataCleared = false;

        // path of the database file
        String absoluteFilePathOfDb = "/data/data/com.motorola.contextual.smartrules/databases/virtualsensor.db";

        // check for file existence
        File file = new File(absoluteFilePathOfDb);
        if (!file.exists())
            dataCleared = true;

        return dataCleared;
    }

    /* @see android.content.ContentProvider#onCreate() */
    @Override
    public boolean onCreate() {
        super.onCreate();
        // onCreate runs before any query, insert, update or delete on this provider, so the file
        // check below reflects the database as found at process start.
        Intent intent = new Intent(VIRTUAL_SENSOR_MANAGER_PROCESS_STARTED);
        getContext().sendBroadcast(intent);
        applicationContext = getContext().getApplicationContext();
        processStartedDataCleared = isDataCleared();
        return true;
    }

    /* @see android.content.ContentProvider#getType(android.net.Uri) */
    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    /* @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[],
     * java.lang.String, java.lang.String[], java.lang.String) */
    @Override
    public synchronized Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        // The uri picks no table here; every query reads VirtualSensorTable, and a numeric last
        // path segment narrows it to that _id.
        String selectionStr = this.updateSelectionWithRowID(uri, selection);
        // A limit of 0 adds no LIMIT clause, so all matching rows are returned.
        Cursor result = fetchFromTable(this.getContext(), uri, projection, selectionStr, selectionArgs,
                sortOrder, 0);
        return result;

    }

    /**
     * Queries VSM database table specified by Uri.
     * @param context - A context
     * @param uri - A valid Uri pointing to the table of interest.
     * @param projection - An array of Strings containing the names of columns to be returned.
     * @param selection - A string containing the selection statement.
     * @param selectionArgs - a String array of the args referenced in  selection statement.
     * @param orderByClause - a string describing the sort order.
     * @param limit - the maximum number of rows to return.
     * @return A Cursor of query results.
     */
    public Cursor fetchFromTable(final Context context, final Uri uri, final String[] projection,
            final String selection, final String[] selectionArgs, final String orderByClause,
            final int limit) {
        // Returns null when the table class cannot be created, so callers must handle a null
        // cursor.
        Cursor cursor = null;
        Class<?> clazz = null;
        TableBase table = null;
        try {
            // The class is always VirtualSensorTable, whatever the uri names.
            clazz = Class.forName(VirtualSensorTable.class.getName());
            table = (TableBase)(clazz.newInstance());
            cursor = table.fetchWhere(context, false, projection, selection, selectionArgs,
                    orderByClause, limit);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalAccessException (VirtualSensor) not found from Uri=" + uri);

        } catch (InstantiationException e) {
            e.printStackTrace();
            Log.e(TAG, "InstantiationException (VirtualSensor) not found from Uri=" + uri);
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
            Log.e(TAG, "Class Table (VirtualSensor) not found from Uri=" + uri);

        }
        return cursor;
    }

    /* @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
     * java.lang.String, java.lang.String[]) */
    @Override
    public int update(final Uri uri, final ContentValues values, final String where,
            final String[] selectionArgs) {
        int updateRowCount = 0;
        // Only CONTENT_URI_LOCAL is updated; any other uri returns 0 and sends no notification.
        // Since CONTENT_URI is passed on, a row id appended to the local uri is not applied; only
        // where and selectionArgs pick rows.
        if (uri.equals(VirtualSensorTable.CONTENT_URI_LOCAL))
            updateRowCount = updateVirtual(VirtualSensorTable.CONTENT_URI, values, where,
                    selectionArgs);
        return updateRowCount;
    }


    /* @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
     * java.lang.String[]) */
    @Override
    public int delete(final Uri uri, final String where, final String[] selectionArgs) {
        // Unlike insert and update, delete accepts any uri.
        return this.deleteVirtual(uri, where, selectionArgs);
    }

    /**
     * Deletes rows from a db table specified by uri and values specified by selection and
     * selectionArgs
     * @param uri - A valid Uri pointing to the table of interest.
     * @param selection - A string containing the selection statement.
     * @param selectionArgs - a String array of the args referenced in selection statement.
     * @return number of rows affected.
     */
    private synchronized int deleteVirtual(final Uri uri, String selection,
            final String[] selectionArgs) {

        // Cascading delete. Removing a sensor also removes every sensor named in its
        // dependentSensors and strips its name from all remaining lists. The method is
        // synchronized and the lock is reentrant, so the recursive calls below run on the same
        // thread without blocking. A cycle ends because a sensor that is already gone matches no
        // rows the second time.
        int result = 0;
        Class<?> clazz = null;
        String selectionStr = selection;
        ArrayList<String> dependentSensorNames = new ArrayList<>();
        ArrayList<String> deletedSensorList = new ArrayList<>();
        Cursor cursor = null;
        Cursor allVsCursor = null;

        try {
            clazz = Class.forName(VirtualSensorTable.class.getName());
            TableBase table = (TableBase)(clazz.newInstance());
            selectionStr = this.updateSelectionWithRowID(uri, selection);

            // collect the vsensors to be deleted
            cursor = table.fetchWhere(this.getContext(), false, null, selectionStr, selectionArgs,
                    null, 0);
            // close is false so the cursor can still be read after fetchWhere returns.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // get the dependentSensor
                    String vsNameList = cursor.getString(cursor
                            .getColumnIndex(VirtualSensorTable.Columns.DEPENDENT_SENSORS));
                    if (vsNameList != null) {
                        dependentSensorNames.add(vsNameList);
                    }
                    //get the deleted virtualsensor name
                    String deletedVsName = cursor.getString(cursor
                            .getColumnIndex(VirtualSensorTable.Columns.VS_NAME));
                    if (deletedVsName != null) {
                        deletedSensorList.add(deletedVsName);
                    }

                } while (cursor.moveToNext());
            }
            // Names are collected before massDelete, because the rows can no longer be read once
            // they are deleted.
            if (cursor != null)
                cursor.close();

            // The same selection, including any row id condition, picks the rows to delete.
            result = table.massDelete(this.getContext(), selectionStr, selectionArgs);

            // delete the VirtualSensor referenced in dependentSensor
            if (dependentSensorNames.size() > 0) {
                for (String dependentSensors : dependentSensorNames) {
                    String[] dependentSensorArray = Utilities.stringToStringArray(dependentSensors);
                    for (String vsName : dependentSensorArray) {
                        // Each dependent is deleted by name through CONTENT_URI. It cascades in
                        // turn, and its notification goes to CONTENT_URI.
                        this.deleteVirtual(VirtualSensorTable.CONTENT_URI, VirtualSensorTable.Columns.VS_NAME + " =?",
                                new String[] { vsName });
                    }
                }
            }

            //if there are any virtual sensors deleted update the dependent virtual sensor list
            if (deletedSensorList.size() > 0) {
                // Only the names deleted at this level are reported; each recursive call reports
                // its own.
                VirtualSensorUtility.handleVsensorDeleted(deletedSensorList);

                //get all the vsensors
                allVsCursor = table.fetchWhere(this.getContext(), false, null, null, null, null, 0);
                // remove the deleted sensor from dependentSensor List
                if (allVsCursor != null && allVsCursor.moveToFirst()) {
                    do {
                        // get the dependentSensor
                        String dependentSensors = allVsCursor.getString(allVsCursor
                                .getColumnIndex(VirtualSensorTable.Columns.DEPENDENT_SENSORS));
                        String currentSensor = allVsCursor.getString(allVsCursor
                                .getColumnIndex(VirtualSensorTable.Columns.VS_NAME));
                        // remove deleted sensor from dependent sensor list
                        if (dependentSensors != null) {
                            String[] dependentSensorArray = Utilities
                                    .stringToStringArray(dependentSensors);
                            // Arrays.asList returns a fixed-size list, so it is copied before
                            // removeAll.
                            ArrayList<String> dependentSensorArrayList = new ArrayList<>(Arrays.asList(dependentSensorArray));
                            // removeAll drops every occurrence of a deleted name, including
                            // duplicates.
                            dependentSensorArrayList.removeAll(deletedSensorList);

                            dependentSensorArray = new String[dependentSensorArrayList.size()];
                            dependentSensorArray = dependentSensorArrayList.toArray(dependentSensorArray);
                            ContentValues values = new ContentValues();
                            values.put(VirtualSensorTable.Columns.DEPENDENT_SENSORS,
                                    Utilities.stringArrayToString(dependentSensorArray));
                            // Every row with a non-null list is rewritten, even when nothing was
                            // removed. An IllegalStateException thrown by update is not caught in
                            // this method.
                            table.update(this.getContext(), values, VirtualSensorTable.Columns.VS_NAME
                                    + " =?", new String[] { currentSensor });
                        }
                    } while (allVsCursor.moveToNext());
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Class not found " + "VirtualSensorTable  uri=" + uri.toString()
                    + " selection=" + selectionStr + " selectionArgs="
                    + Arrays.toString(selectionArgs));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (allVsCursor != null) {
                allVsCursor.close();
            }
        }

        // notify change only we have successfully deleted
        if (result != 0)
            this.notifyChange(uri);

        return result;
    }


    /* @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues) */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return insertVirtual(uri, values);
    }

    /**
     * Insert rows to a db table specified by uri, or create a virtual sensor from XML
     * passed in values
     * @param uri - A valid Uri pointing to the table of interest.
     * @param values - ContentValues for insertion.
     * @return Uri of inserted rows
     */
    private synchronized Uri insertVirtual(final Uri uri, final ContentValues values) {

        Uri result = null;
        // Only CONTENT_URI_LOCAL inserts a raw row. Any other uri is handled only when it carries
        // VS_XML, so values must not be null there.
        if (uri.equals(VirtualSensorTable.CONTENT_URI_LOCAL)) {
            long key = 0;
            Class<?> clazz = null;

            try {
                clazz = Class.forName(VirtualSensorTable.class.getName());
                TableBase table;
                table = (TableBase)(clazz.newInstance());
                // vsName is UNIQUE and several columns are NOT NULL, so a duplicate name or a
                // missing required value makes insert return -1.
                key = table.insert(this.getContext(), values);
                result = Uri.withAppendedPath(VirtualSensorTable.CONTENT_URI, "" + key);
            } catch (IllegalAccessException e) {
                e.printStackTrace();

            } catch (InstantiationException e) {

                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "Class Table (" + VirtualSensorTable.class.getSimpleName()
                        + ") not found from Uri=" + uri);
            }
            // The notification is sent even when the insert failed.
            this.notifyChange(uri);

        } else if (values.containsKey("VS_XML")) {
            // create the virtual sensor from the supplied xml
            String xmlStr = values.getAsString("VS_XML");
            VsmXmlParser xmlParser = new VsmXmlParser();
            // Neither VS_XML nor the local uri leaves result null.
            result = xmlParser.createVsfromXML(xmlStr);
        }

        return result;
    }

    /**
     * Updates rows specified by values db table specified by uri and selection and selectionArgs
     * @param uri - A valid Uri pointing to the table of interest.
     * @param values - ContentValues for update.
     * @param selection - A string containing the selection statement.
     * @param selectionArgs - a String array of the args referenced in selection statement.
     * @return number of rows affected
     */
    private synchronized int updateVirtual(final Uri uri, final ContentValues values,
            final String selection, final String[] selectionArgs) {

        Class<?> clazz = null;
        TableBase table = null;
        int count = 0;
        try {
            clazz = Class.forName(VirtualSensorTable.class.getName());
            table = (TableBase)(clazz.newInstance());
            String selectionStr = this.updateSelectionWithRowID(uri, selection);
            count = table.update(this.getContext(), values, selectionStr, selectionArgs);

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InstantiationException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Class Table (" + VirtualSensorTable.class.getSimpleName()
                    + ") not found from Uri=" + uri);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Observers are notified even when no row changed.
        this.notifyChange(uri);

        return count;
    }

    /**
     * calls the notifyChange on the attached context
     * @param uri - A valid Uri pointing to the table.
     * @return void
     */
    protected void notifyChange(final Uri uri) {
        // notifyChange is called with syncToNetwork set to true.
        this.getContext().getContentResolver().notifyChange(uri, null, true);
    }

    /**
     * Updates selection string with id value specified in uri
     * @param uri - A valid Uri pointing to the table.
     * @param selection - A string containing the selection statement.
     * @return the selection, with the row id condition appended if the uri ends in one
     */
    private String updateSelectionWithRowID(final Uri uri, String selection) {
        // Append any numeric rowID to the selection statement
        String selectionStr = selection;
        try {
            // Long.parseLong throws NumberFormatException for a null or non-numeric segment, such
            // as the table name at the end of CONTENT_URI.
            long _id = Long.parseLong(uri.getLastPathSegment());
            if (selectionStr != null) {
                // Example: ".../VirtualSensor/7" with "vsName=? OR x=?" gives "(vsName=? OR x=?)
                // AND _id="7"". The parentheses stop the OR from escaping the id condition.
                selectionStr = "(" + selectionStr + ") AND " + BaseColumns._ID + "=\"" + _id + "\"";
            } else {
                selectionStr = BaseColumns._ID + "=\"" + _id + "\"";
            }

        } catch (NumberFormatException e) {
            // no numeric row id in the uri, keep the selection as is
        }
        return selectionStr;
    }
}
