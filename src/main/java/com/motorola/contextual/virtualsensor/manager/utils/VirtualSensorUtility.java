/*
 * Applies text commands of the form "name=dis;accuracy=1;p0=a;inc1=2;lockout=30;end" to stored
 * virtual sensor values and broadcasts the results. handleVSensorIntent validates a command and
 * may create the named sensor. It then calls updateSensorValue, which tries the set actions (pN=)
 * first and falls back to the increment actions (incN=) only if no set action matched.
 * onSensorChanged runs only when the resulting values differ from the stored ones. Sensor names to
 * monitor are kept both in the static monitorSensor list and in a shared preferences file, and
 * reloadSensorMonitor rebuilds the list from that file.
 */
package com.motorola.contextual.virtualsensor.manager.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.ContentResolverWrapper;
import com.motorola.contextual.virtualsensor.manager.ValidateVsensorIntent;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.rulesengine.RulesEngineInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VirtualSensorUtility implements Constants {

    private static final String TAG = VirtualSensorUtility.class.getSimpleName();

    //ini file name to save the vsensornamelist into sharedpreference
    private static final String VS_NAME_LIST = "VS_NAME_LIST";
    /**
     * Names whose updates are also sent as the wrapped intent; filled by setupSensorMonitor and
     * reloadSensorMonitor, read by onSensorChanged.
     */
    private static List<String> monitorSensor = new ArrayList<String>();
    private static final String LOCK_BREAK = "lockbreak";
    /**
     * Zero means success; every failure code is negative.
     */
    public interface VirtualSensorErrorCode {
        int NO_ERROR = 0;
        int ERROR = -1;
        int ERROR_NO_PERMISSION = -2;
        int ERROR_SENSOR_NAME_EXISTS = -3;
        int ERROR_SENSOR_DOES_NOT_EXISTS = -4;
        int ERROR_XML_PARSING_FAILED = -5;
        int ERROR_INPUT_PARAMATER = -6;
        int ERROR_MECHANISM = -7;
        int ERROR_DB_UPDATE = -8;
        int ERROR_NOT_CREATED_SENSOR = -9;
        int ERROR_SENSOR_NAME_NULL = -10;
        int ERROR_INITIAL_VALUE_NULL = -11;
        int ERROR_HAS_LISTENERS = -12;
        int ERROR_INTERNAL = -16;
        int ERROR_PERSISTENCY_MISMATCH = -18;
    }

    /**
     * Builds a String array holding the accuracy first, followed by the event values
     *
     * <P>Type: TEXT</P>
     *
     * @param values
     *            event values
     * @param accuracy
     *            accuracy value
     * @return String array of accuracy and values
     */
    public static String[] getEventAsStringArray(String[] values, int accuracy) {
        // values must not be null; the result is one slot longer so accuracy can sit at index 0,
        // e.g. values {"a","b"} with accuracy 2 gives {"2","a","b"}.
        int numEntries = values.length;
            String[] eventAsArray = new String[numEntries + 1];
            int arrayIndex = 0;
            eventAsArray[arrayIndex++] = String.valueOf(accuracy);
            for (String value : values) {
                eventAsArray[arrayIndex++] = value;
            }
            return eventAsArray;
    }

    /**
     * Builds the intent extra String from an array made by getEventAsStringArray
     *
     * <P>Type: TEXT</P>
     *
     * @param sensorName sensor name
     * @param eventAsArray accuracy and sensor values as String array
     * @return sensor values as String
     */
    public static String getExtraSensorString(String sensorName, String[] eventAsArray) {
        StringBuffer buf = new StringBuffer();
        //Intent extras format should be name=?;accuracy=1;p0=
        //11111111111111111;p1=55555555555555555555;end
        buf.append("name=").append(sensorName).append(";");
        // Index 0 is always taken as the accuracy, so eventAsArray needs at least one element; the
        // rest are numbered from p0, e.g. "dis" with {"2","a"} gives
        // "name=dis;accuracy=2;p0=a;end".
        buf.append("accuracy=" + eventAsArray[0]).append(";");
        for (int i = 1, length = eventAsArray.length; i < length; i++) {
            buf.append("p" + (i - 1) + "=" + eventAsArray[i] + ";");
        }
        buf.append("end");
        return buf.toString();
    }

    /**
     * Gets called when there is a sensor update
     *
     * @param name:
     *            sensor name
     * @param values:
     *            String values for the sensor
     * @param accuracy:
     *            accuracy of the values
     * The sensor value is updated in the persistent storage; nothing is
     * broadcast if the update of the persistent storage fails
     */
    public static void onSensorChanged(String name, String[] values, int accuracy, long timestamp) {
        // Broadcasts, the debug entry and derived sensor updates all depend on storage reporting
        // at least one updated row.
        if (ContentResolverWrapper.getInstance().updateValue(name, values) > 0) {
            Log.i(TAG, "onSensorChanged sensor:" + name + " values:" + Arrays.toString(values)
                    + " accuracy:" + accuracy + " timestamp: " + timestamp);
            //send broadcast after updating the database
            String[] eventAsArray = getEventAsStringArray(values, accuracy);
            Intent valueIntent = new Intent(VIRTUAL_SENSOR_VALUE);
            // The same extra text, with the "#sensor;" prefix, is reused for the wrapped
            // re-broadcast below.
            String extraVal = "#sensor;"+getExtraSensorString(name, eventAsArray);
            valueIntent.putExtra(Intent.EXTRA_TEXT, extraVal);
            // The MIME type carries the sensor name, so receivers can filter on "vs/<name>".
            valueIntent.setType("vs/"+name);
            VirtualSensorManager.getContext().sendBroadcast(valueIntent, VIRTUAL_SENSOR_VALUE_PERMISSION);
            DebugTable.writeToDebugViewer(VirtualSensorManager.getContext(), "out", name, PACKAGE_NAME, name, null, Arrays.toString(values), null, null, null, "onSensorChanged");
            // Derived sensors are refreshed only after storage holds the new value.
            DerivedVirtualSensorUtility.derivedSensorValueUpdate(name);
            if(monitorSensor.contains(name)) {
                Intent reIntent = new Intent(VIRTUAL_SENSOR_WRAPPED_INTENT);
                reIntent.putExtra(Intent.EXTRA_TEXT, extraVal);
                VirtualSensorManager.getContext().sendBroadcast(reIntent, VIRTUAL_SENSOR_VALUE_PERMISSION);
            }
        }
    }

    /**
     * Edits sensorVal in place and returns it if at least one increment was applied, else null;
     * updateSensorValue passes a copy so the stored array stays intact for comparison.
     */
    private static String[] incSensorVal(String sensordata, String sensorName, String[] sensorVal) {
        //data format e.g. name=dis;inc0=1;end
        boolean changed = false;
        if (sensorVal != null) {
            // Each match spans "inc", the index digits, "=" and everything up to the next ';',
            // e.g. "inc1=2" from "name=dis;inc1=2;end".
            Pattern p = Pattern.compile("inc([0-9]*)=((?!;).)*");
            Matcher m = p.matcher(sensordata);
            if (m != null) {
                if (m.groupCount() > 0) {
                    while (m.find()) {
                        String igroup = m.group();
                        if (igroup != null) {
                            // OR-ing keeps changed true once any increment has succeeded, even if
                            // later ones fail.
                            changed |= getIncrementedSensorValue(igroup, sensorVal);
                        }
                    }
                }
            }
            if (!changed) {
                sensorVal = null;
            }
        }
        return sensorVal;
    }

    /**
     * Removes the rule set of each deleted sensor, then unbinds from the rules engine once after
     * the loop.
     */
    public static void handleVsensorDeleted(ArrayList<String> sensorArrayList) {
        if(sensorArrayList != null) {
            RulesEngineInterface re = RulesEngineInterface.getInstance();
            for(String sensorName : sensorArrayList) {
                if(re != null) {
                    //delete the rule set of the deleted sensor
                    re.deleteRuleSet(sensorName);
                }
            }
            if(re != null) {
                re.unbindService();
            }
        }
    }

    /**
     * For "inc1=2" with sensorValue {"0","5"}, index 1 becomes "7" and true is returned; an index
     * past the end or a null slot leaves the array untouched.
     */
    private static boolean getIncrementedSensorValue(String incExpression, String[] sensorValue) {
        //data format e.g "inc1=2", is works for multiple sap like inc1=2;inc2=5;end
        boolean result = false;
        String[] incString = incExpression.split("=");
        if (incString.length >= 2) {
            try {
                // "inc" with no digits gives an empty string here, which parseInt rejects; the
                // catch below turns that into false.
                int index = Integer.parseInt(incString[0].substring("inc".length()));
                if (index < sensorValue.length && sensorValue[index] != null) {
                    sensorValue[index] = Integer.toString(Integer.parseInt(sensorValue[index]) + Integer.parseInt(incString[1]));
                    result = true;
                }
            } catch (NumberFormatException e) {
                result = false;
                // Non-numeric stored values or amounts land here, so an increment only applies to
                // integer values.
                Log.e(TAG,"incSensorVal failed to convert SensorValue to Integer for incrementing");
            }
        }
        return result;
    }


    /**
     * Works on a list copy of sensorVal and returns a new array if any "pN=" action matched, else
     * null.
     */
    private static String[] setSensorVal(String sensordata, String sensorName, String[] sensorVal) {
        //data format e.g. name=dis;p1=1;p2=2;end
        boolean changed = false;
        // Matching is not anchored, so any "p" followed by digits and "=" anywhere in the string
        // counts as a set action.
        Pattern p = Pattern.compile("p([0-9]*)=((?!;).)*");
        Matcher m = p.matcher(sensordata);

        if (m != null) {
            if (m.groupCount() > 0) {
                List<String> values;
                if (sensorVal != null) {
                    // Copying into a new ArrayList keeps the caller's array unchanged and lets the
                    // list grow for indexes past its end.
                    values = new ArrayList<String>(Arrays.asList(sensorVal));
                } else {
                    values = new ArrayList<String>();
                }
                while (m.find()) {
                    String group = m.group();
                    if (group != null) {
                        // getSensorValue returns true whenever it returns normally, so changed
                        // ends up true once any action matched.
                        changed = getSensorValue(group, values);
                    }
                }
                if (changed && !values.isEmpty()) {
                   sensorVal  = values.toArray(new String[values.size()]);
                }
            }
        }
        if (!changed) {
            sensorVal = null;
        }
        return sensorVal;
    }


    /**
     * The split limit of 2 keeps any further '=' in the value, e.g. "p0=a=b" stores "a=b"; an
     * empty value as in "p0=" stores "".
     */
    private static boolean getSensorValue(String setValExpression, List<String> sensorValue) {
        //data format e.g "p2=abc"
        boolean result = false;
        String[] valueSplit = setValExpression.split("=", 2);
        if (valueSplit.length > 0) {
            // "p" must be followed by at least one digit; otherwise parseInt throws a
            // NumberFormatException that reaches the caller.
            int index = Integer.parseInt(valueSplit[0].substring("p".length()));
            int pos = sensorValue.size();
            // Missing slots up to the index are padded with "", e.g. size 1 and "p2=x" gives ["a",
            // "", "x"].
            while(pos <= index) {
                sensorValue.add(pos, "");
                pos++;
            }
            sensorValue.set(index, valueSplit[1]);
            result = true;
        }
        return result;
    }

    private static void lockSensorVal(String sensordata, String sensorName) {
        Pattern p = Pattern.compile("lockout=([0-9]*)");
        Matcher m = p.matcher(sensordata);
        if (m != null) {
            if (m.groupCount() > 0) {
                int lockSeconds = 0;
                // Only the last lockout match counts, since each match overwrites lockSeconds.
                while (m.find()) {
                    String group = m.group();
                    if (group != null) {
                        lockSeconds = Integer.parseInt(group.split("=")[1]);
                    }
                }
                if (lockSeconds > 0) {
                    // The lock lasts until an absolute time in milliseconds, e.g. lockout=30 locks
                    // until now plus 30000 ms; zero leaves the sensor unlocked.
                    ContentResolverWrapper.getInstance().lockVsensor(sensorName, System.currentTimeMillis() + lockSeconds*1000);
                }
            }
        }

    }

        /**
         * handles the sensor data bulk contains name, para1, para2 etc
     * @param sensordata input string data consists of sensorname, sp1, sp2 etc
     */
    public static void updateSensorValue(String sensordata) {
        //Create the S APs from this
        String accuracyPrefix = "accuracy=";
        int accuracy = 0;
        String namePrefix = "name=";
        // The command must hold "name=" followed later by ';'; the text between them is the sensor
        // name.
        int nameOffset = sensordata.indexOf(namePrefix) + namePrefix.length();
        String sensorName = sensordata.substring(nameOffset, sensordata.indexOf(';', nameOffset));
        int accuracyOffset = sensordata.indexOf(accuracyPrefix);
        // Accuracy stays 0 when the string has no "accuracy=" field.
        if(accuracyOffset > 0) {
            accuracyOffset += accuracyPrefix.length();
            accuracy =  Integer.parseInt(sensordata.substring(accuracyOffset, sensordata.indexOf(';', accuracyOffset)));
        }
        // The unlock happens before the values are read and updated, while lockout is handled only
        // at the end of this method.
        if(sensordata.contains(LOCK_BREAK)) {
            ContentResolverWrapper.getInstance().unLockVsensor(sensorName);
        }

        String[] prevPensorVal = ContentResolverWrapper.getInstance().getSensorVal(sensorName);
        String[] paraVal = null;
        if(prevPensorVal != null) {
            // A copy is passed on because incSensorVal edits its array in place, and prevPensorVal
            // must stay unchanged for the comparison below.
            paraVal = Arrays.copyOf(prevPensorVal, prevPensorVal.length);
        }
        String[] sensorVal = setSensorVal(sensordata, sensorName, paraVal);
        // Increment actions are tried only when no set action matched, so a command holding both
        // applies only the set actions.
        if (sensorVal == null) {
            sensorVal = incSensorVal(sensordata, sensorName, paraVal);
        }
        // Unchanged values cause no debug entry and no broadcast.
        if (sensorVal != null && !Arrays.equals(prevPensorVal, sensorVal)) {
            DebugTable.writeToDebugViewer(VirtualSensorManager.getContext(), "in", sensorName, PACKAGE_NAME, sensorName, "Intent", null, null, null, sensordata, "vsensor");
            onSensorChanged(sensorName, sensorVal, accuracy, System.currentTimeMillis());
        }
        lockSensorVal(sensordata, sensorName);
    }

    /**
     * Clears only the stored names; the in-memory monitorSensor list keeps its entries.
     */
    public static void clearVsSharedPref(Context context) {
        SharedPreferences vsSharedPref = context.getSharedPreferences(VS_NAME_LIST, 0);
        SharedPreferences.Editor vsSharedPrefEditor = vsSharedPref.edit();
        vsSharedPrefEditor.clear();
        vsSharedPrefEditor.commit();
    }

    /**
     * sensordata must be "<name>=<state>"; only the trimmed state "on" turns monitoring on, and
     * any other state turns it off.
     */
    public static void setupSensorMonitor(Context context, String sensordata) {
        String[] parts = sensordata.split("=");
        String vsName = parts[0].trim();
        String sensorState = parts[1].trim();
        DebugTable.writeToDebugViewer(VirtualSensorManager.getContext(), "in", vsName, PACKAGE_NAME, vsName, "com.motorola.situation.engine", sensorState, null, null, null, "sensor_ctrl");
        boolean monitor = sensorState.equals("on") ?  true : false;
        SharedPreferences vsSharedPref = context.getSharedPreferences(VS_NAME_LIST, 0);
        SharedPreferences.Editor vsSharedPrefEditor = vsSharedPref.edit();
        if(monitor) {
            // The stored value is always true; only whether the key is present matters, as
            // reloadSensorMonitor reads only the keys.
            if (!vsSharedPref.contains(vsName)) {
                vsSharedPrefEditor.putBoolean(vsName, true);
                vsSharedPrefEditor.commit();
            }

            if(!monitorSensor.contains(vsName)) {
                monitorSensor.add(vsName);
            }
        }
        else {
            if (vsSharedPref.contains(vsName)) {
                vsSharedPrefEditor.remove(vsName);
                vsSharedPrefEditor.commit();
            }
            if(monitorSensor.contains(vsName)) {
                monitorSensor.remove(vsName);
            }
        }
    }

    /**
     * Adds every stored name that is not already listed; names missing from the preferences are
     * not removed.
     */
    public static void reloadSensorMonitor(Context context) {
        SharedPreferences vsSharedPref = context.getSharedPreferences(VS_NAME_LIST, 0);
        Map<String, ?> sharedPrefsMonitor = vsSharedPref.getAll();
        Set<String> monitorSet = sharedPrefsMonitor.keySet();
        for(String vsName: monitorSet) {
            if(!monitorSensor.contains(vsName)) {
                monitorSensor.add(vsName);
            }
        }
    }

    public static void handleVSensorIntent(String sensorData) {
        if(ValidateVsensorIntent.validateIntent(sensorData)) {
        final String namePrefix = "name=";
        int nameOffset = sensorData.indexOf(namePrefix) + namePrefix.length();
        String sensorName = sensorData.substring(nameOffset, sensorData.indexOf(';', nameOffset));
        // A sensor that does not exist is created before the update, so a plain set command works
        // without a separate create step.
        if (!ContentResolverWrapper.getInstance().isSensorAvailable(sensorName)) {
            // check if the string contains add increment action
            final Pattern p = Pattern.compile("inc([0-9]*)=((?!;).)*");
            final Matcher m = p.matcher(sensorData);

            if (m != null) {
                if (m.groupCount() > 0) {
                    // There is an increment sap, cannot auto create the sensor
                    if (m.find()) {
                        // no error writing to user here. as sensor might be
                        // created with update first intent
                        return;
                    }
                }
            }
            // New sensors get persist_forever for both persistency settings and the initial value
            // {"none"}, stored as the delimited string "none#".
            final ContentValues contentValues = ContentResolverWrapper.getInstance()
                    .getDefaultContentValue(sensorName,
                            VirtualSensorManager.Persistency.persist_forever, VirtualSensorManager.Persistency.persist_forever);
            contentValues.put("initialValue",
                    Utilities.stringArrayToString(new String[] {
                        "none" }));
            ContentResolverWrapper.getInstance().insertNewOrUpdate(contentValues);
        }
        updateSensorValue(sensorData);
    }else {
        Log.e(VirtualSensorManager.TAG, "VSensorIntent extra data validation failed, sensordata is " + sensorData);
    }
    }
}
