/*
 * Builds the XML strings that define virtual sensors, cleans and escapes user-entered names and
 * numbers, and offers small helpers for the keypad, installed-activity checks, empty strings and
 * duplicate names. The two XML builders work independently: generateDvsXmlString assembles a
 * rules-based sensor from caller-supplied values, while generateLocDVSString emits a derived
 * true/false sensor with fixed metadata. The only shared state is the log tag used by the two
 * escaping methods.
 */
package com.motorola.contextual.smartprofile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.motorola.contextual.smartprofile.Constants;

import java.util.List;

/**
 * util class
 *
 */

public class Util implements Constants {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Generates Dvs xml element
     * @param currentMode - current state which is appended to the profile name
     * @param pcName - Profile Name
     * @param pcDesc - Profile Description
     * @param ruleSet - ruleLogic that is set in rulesMechanism
     * @param initialValue - initial value of the profile state
     * @param possibleValues - possible values in rulesMechanism
     * @param persistencyValue - persistency value
     * @return - generates dvs xml from the above parameters
     */
    public static final String generateDvsXmlString(String currentMode,
            String pcName, String pcDesc, String[] ruleSet,
            String initialValue,
            String[] possibleValues, String persistencyValue) {
        // The index is shared by both loops below and reset by each. Both arrays must be non-null;
        // an empty array yields an empty possibleValues0 or ruleset element.
        int index = 0;

        StringBuilder sBuilderPossibleValues = new StringBuilder();

        for (index = 0; index < possibleValues.length; index++) {

            sBuilderPossibleValues.append("<value>")
                                  .append(possibleValues[index])
                                  .append("</value>");
        }

        StringBuilder sRuleSet = new StringBuilder();

        for (index = 0; index < ruleSet.length; index++) {

            sRuleSet.append("<rule>").append(ruleSet[index]).append("</rule>");
        }

        StringBuilder sBuilder = new StringBuilder();

        // The sensor name is pcName and currentMode joined with no separator, so "Wifi" and
        // "Connected" give "WifiConnected". persistencyValue is appended right after the
        // persistenceSensor attribute as raw text, so the caller must pass a complete attribute
        // ending in a space.
        sBuilder.append("<VSENSOR>").append("<VirtualSensor name =\"")
                                    .append(pcName)
                                    .append(currentMode).append("\" ")
                .append("persistenceSensor =\"persist_forever\" ")
                .append(persistencyValue);

        // Values are inserted without XML escaping, so a quote in pcDesc or initialValue ends its
        // attribute early.
        sBuilder.append("vendor =\"Motorola\" ").append("version =\"1\" ")
                .append("description =\"")
                .append(pcDesc)
                .append("\"  >").append("<initialValue value=\"")
                .append(initialValue).append("\"/>").append("<permissions clean=\"")
                .append("true").append("\">").append("<perm name=\"")
                .append("com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS")
                .append("\"/>").append("</permissions>")
        .append("<possibleValues0> ").append(sBuilderPossibleValues.toString()).append("</possibleValues0>")
        .append("<mechanism value=\"rules\"/>").append("<ruleset>").append(sRuleSet.toString())
        .append("</ruleset>").append("</VirtualSensor>").append("</VSENSOR>");
        return sBuilder.toString();
    }

    /**
     * Hide Key Pad If Visible
     * @param view
     * @param context
     */
    public static void hideSoftKeyPad(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token is null while the view is not attached to a window; in that case nothing is
        // hidden.
        IBinder binder = view.getApplicationWindowToken();
        if (binder != null) {

            imm.hideSoftInputFromWindow(binder, 0);
        }
    }

     /** Replace the space with '%20' and drop every char other than letters, digits, '.' and '%'
      * @param orgString : original string
     * @return the replaced string, or null if the original is null
    */
   public static String getReplacedString(String orgString) {
       String tempStr = null;
        if (orgString != null) {
            // Spaces must become %20 before the filter, since the filter would otherwise drop
            // them. Example: "My Place!" becomes "My%20Place!" and then "My%20Place".
            tempStr = orgString.replaceAll(" ", "%20");
            tempStr = tempStr.replaceAll("[^a-zA-Z0-9.%]", "");
        }
        return tempStr;

    }
   /**
    * Add 'com.motorola.contextual.'to the poi tag name
    *
    * @param poiTagName - Poi Name
    * @param rule    - logic of the true clause
    * @return DVS xml
    */
   public static String generateLocDVSString(String poiTagName, String rule) {
       StringBuilder sBuilder = new StringBuilder();
       // The name is a fixed prefix followed by poiTagName, and the description and initial value
       // {false} are fixed.
       sBuilder.append("<VirtualSensor name =\"")
               .append("com.motorola.contextual.")
               .append(poiTagName)
               .append("\" ")
               .append("persistenceSensor =\"persist_forever\" ")

               .append("persistenceValue =\"persist_forever\" ")
               .append("vendor =\"Motorola\" ")
               .append("version =\"1\" ")
               .append("description =\"")
               .append("Test Sensor1")
               .append("\"  >")
               .append("<initialValue value=\"")

               .append("{false}")
               .append("\"/>")
               .append("<permissions clean=\"")
               .append("true")
               .append("\">")
               .append("<perm name=\"")
               .append("com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS")
               .append("\"/>")
               .append("</permissions>")
               .append("<possibleValues0> ")

               .append("<value>")
               .append("true")
               .append("</value>")
               .append("<value>")
               .append("false")
               .append("</value>")
               .append("</possibleValues0>")
               .append("<mechanism value=\"derived\"/>")
               .append("<derived>")
               .append("<clause value=\"")
               .append("{true}")
               .append('"')
               .append(" logic=\"")
               .append(rule)
               .append("\"/>")
               .append("<clause value=\"")
               .append("{false}")
               .append('"')
               .append(" logic=\"")
               .append("\"/>")
               .append("</derived>")
               .append("</VirtualSensor>");
       return sBuilder.toString();
    }
   /**
    * Returns true only for "", so null and whitespace-only strings such as " " give false.
    */
   public static boolean isZeroLengthString(String input){
       boolean lFlag = false;
       if (( input != null) && ((input.length() == 0))) {

           lFlag = true;

       }
       return lFlag;
   }

   /**
    * Replaces all ':', '-', '#', ';' and '%' chars
    * @param allNames
    * @return the replaced names
    */
   public static final String replaceAllSpecialCharsFromNames(StringBuffer allNames) {
       // Each pass runs on the previous result. The replacement tokens hold only letters and
       // digits, so later passes never alter an earlier token. Example: "a-b;c" becomes
       // "ahyphenreplaced2Dbsemicolonreplaced3Bc". A null buffer throws.
       allNames = new StringBuffer(allNames.toString().replaceAll("%", "reminderreplaced25"));
       allNames = new StringBuffer(allNames.toString().replaceAll(";", "semicolonreplaced3B"));
       allNames = new StringBuffer(allNames.toString().replaceAll("#", "hashreplaced35"));
       allNames = new StringBuffer(allNames.toString().replaceAll(":", "colonreplaced3A"));
       allNames = new StringBuffer(allNames.toString().replaceAll("-", "hyphenreplaced2D"));

       // The full escaped text is logged at info level.
       Log.i(TAG, "All Names : " + allNames.toString());
       return allNames.toString();
   }

   /**
    * Replaces all '-', '#', ';' chars
    * @param allNumbers
    * @return the replaced numbers
    */
   public static final String replaceAllSpecialCharsFromNumbers(StringBuffer allNumbers) {

       // Unlike the names variant, ':' and '%' are left unchanged here.
       allNumbers = new StringBuffer(allNumbers.toString().replaceAll(";", "semicolonreplaced3B"));
       allNumbers = new StringBuffer(allNumbers.toString().replaceAll("#", "hashreplaced35"));
       allNumbers = new StringBuffer(allNumbers.toString().replaceAll("-", "hyphenreplaced2D"));
       Log.i(TAG, "All Numbers" + allNumbers.toString());
       return allNumbers.toString();

   }

    public static boolean isApplicationInstalled(Context context, String action) {
        boolean isInstalled = true;
        Intent in = new Intent();

        in.setAction(action);

        // This checks for activities that answer the action with MATCH_DEFAULT_ONLY, not for a
        // package by name.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(in,
                PackageManager.MATCH_DEFAULT_ONLY);

        int count = infoList.size();
        // The result is true when at least one activity resolves.
        if (count <= 0) {
            isInstalled = false;
        }

        return isInstalled;
    }

    /**
     * @param namesList
     * @param currentIndex
     * @return true if the name at currentIndex, as is or trimmed, appears earlier in the list
     */
    public static boolean isDuplicate(List<String> namesList, int currentIndex) {
        boolean isDuplicated = true;
        // A null list or an index at or past the end gives false. currentIndex must not be
        // negative, or get throws.
        if (null != namesList && currentIndex < namesList.size()) {
            String currentName = namesList.get(currentIndex);
            // indexOf returns the first match, so any value below currentIndex means the same
            // string occurs earlier.
            if (namesList.indexOf(currentName) < currentIndex) {
                return isDuplicated;
            } else {
                // Only the current name is trimmed, not the earlier entries. Example: for ["Home",
                // " Home "] at index 1, " Home " first occurs at 1, but "Home" occurs at 0, so the
                // result is true. For ["Home ", "Home"] at index 1, the result is false.
                int originalIndex = namesList.indexOf(currentName.trim());
                if (originalIndex != -1 && originalIndex < currentIndex) {
                    return isDuplicated;
                }
            }
        }
        return false;
    }
}
