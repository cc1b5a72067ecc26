package com.motorola.contextual.smartrules.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Utility methods shared across Smart Rules.
 */
public class Util implements Constants {

    private static final String TAG = Util.class.getSimpleName();

    /** broadcast that carries a message to the app's notification manager */
    private static final String NOTIFICATION_MANAGER_ACTION = PACKAGE + ".notificationmanager";
    private static final String EXTRA_MESSAGE = PACKAGE + ".message";

    private Util() {
    }

    /**
     * @return a copy of the array
     */
    public static String[] copyOf(String[] array) {
        // The clone is a new array, so replacing an element of it leaves the caller's array as it
        // was; null stays null.
        return array == null ? null : array.clone();
    }

    /**
     * @return true when the string is null, empty or the text "null"
     */
    public static boolean isNull(String value) {
        // Besides null and "", the four-letter text "null" also counts as no value: "null" gives
        // true, "nul" gives false.
        return value == null || value.length() == 0 || value.equals("null");
    }

    /**
     * @return the values as SQL string literals separated by commas, e.g. 'a','b'
     */
    public static String toCommaDelimitedQuotedString(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // A comma goes before every value but the first, so {a, b} gives 'a','b' and an empty
            // array gives "". sqlEscapeString doubles inner quotes: O'Neil becomes 'O''Neil'.
            if (sb.length() > 0) sb.append(',');
            sb.append(DatabaseUtils.sqlEscapeString(value));
        }
        return sb.toString();
    }

    /**
     * Sends a message to the app's notification manager.
     *
     * @param context the context
     * @param message the message
     */
    public static void sendMessageToNotificationManager(Context context, int message) {
        Intent intent = new Intent(NOTIFICATION_MANAGER_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * @return the last word of a publisher key, e.g. Wifi for com.motorola.contextual.actions.Wifi
     */
    public static String retTerminalWordOfPublisherKey(String publisherKey) {
        // With no dot, lastIndexOf gives -1, so +1 is 0 and the whole key comes back; a key ending
        // in a dot gives "".
        return publisherKey == null ? null : publisherKey.substring(publisherKey.lastIndexOf('.') + 1);
    }

    /**
     * @return true when the location trigger is to be hidden: the phone has no network location
     */
    public static boolean hideLocationTrigger(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    /**
     * Checks whether a publisher is installed: an activity with the category and the publisher
     * key in its meta data com.motorola.contextual.publisherkey.
     */
    public static boolean checkForFeatureAvailability(Context context, String publisherKey, String category) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(category);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(mainIntent,
                PackageManager.GET_META_DATA);
        for (ResolveInfo info : list) {
            Bundle metaData = info.activityInfo.metaData;
            // Activities without meta data are skipped. publisherKey must not be null once an
            // activity has meta data, since equals is called on it.
            if (metaData != null && publisherKey.equals(metaData.getString("com.motorola.contextual.publisherkey"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the boolean preference, true when it was never set
     */
    public static boolean getSharedPrefStateValue(Context context, String prefKey, String tag) {
        boolean value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefKey, true);
        Log.d(tag, prefKey + "=" + value);
        return value;
    }

    /**
     * Stores the version of the bundled rules file.
     */
    public static void storeXmlVersion(Context context, float xmlVersion) {
        // Mode 0 is MODE_PRIVATE. commit writes the value before returning.
        context.getSharedPreferences("com.motorola.contextual.xmlversion", 0).edit()
                .putFloat("xmlversion", xmlVersion).commit();
    }

    /**
     * Copies a file.
     *
     * @return true when the copy is complete
     */
    public static boolean copyFile(String inputFilePath, String outputFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputFilePath);
            out = new FileOutputStream(outputFilePath);
            byte[] buffer = new byte[8192];
            int count;
            // read gives -1 at the end of the file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // The finally block still runs and closes both streams before this value reaches the
            // caller.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyFile failed: " + e.getMessage());
            return false;
        } finally {
            try {
                // A failure to close is only logged and does not change the result already chosen.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(TAG, "copyFile close failed");
            }
        }
    }
}
