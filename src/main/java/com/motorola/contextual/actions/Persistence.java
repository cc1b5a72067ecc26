package com.motorola.contextual.actions;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the actions' values (pending requests, defaults, flags) in the shared preferences. A
 * list of values is stored as one string, its items joined with the unit separator.
 */
public class Persistence {

    private static final String PREFS_NAME = "com.motorola.contextual.actions";
    /**
     * An item must not contain this character, or removeValues splits it into two.
     */
    private static final String SEPARATOR = "\u001f";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void commitValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void commitValue(Context context, String key, int value) {
        commitValue(context, key, Integer.toString(value));
    }

    public static void commitValue(Context context, String key, boolean value) {
        commitValue(context, key, Boolean.toString(value));
    }

    /**
     * Example: {"a", "b"} is stored as "a", the separator, then "b". An empty array is stored as
     * "", which removeValues reads back as one empty item rather than null.
     */
    public static void commitValues(Context context, String key, String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(SEPARATOR);
            sb.append(values[i]);
        }
        commitValue(context, key, sb.toString());
    }

    /**
     * @return the value stored under the key, or null when there is none
     */
    public static String retrieveValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * @return the number stored under the key, or 0 when there is none
     */
    public static int retrieveIntValue(Context context, String key) {
        String value = retrieveValue(context, key);
        // A stored value that is not a number throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    /**
     * Removes the values stored under the key.
     *
     * @return the values that were stored, or null when there were none
     */
    public static String[] removeValues(Context context, String key) {
        String value = retrieveValue(context, key);
        if (value == null) return null;
        removeValue(context, key);
        // The limit of -1 keeps trailing empty items, so {"a", ""} comes back with two items and
        // index 1 stays valid.
        return value.split(SEPARATOR, -1);
    }
}
