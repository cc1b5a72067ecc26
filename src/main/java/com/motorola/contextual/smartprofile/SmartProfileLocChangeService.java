package com.motorola.contextual.smartprofile;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartprofile.locations.LocConstants;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.vsmbridge.VSM;

/**
 * Handles what SmartProfileLocChangeReceiver hands on: the location sensor's "locdata", whose
 * "poitag" names the place the phone is at now, or an imported location's LOCATION_DATA, the tag
 * of that place. A place gets its own virtual sensor, com.motorola.contextual.<tag>, true while
 * the location sensor (created first, with no value) reports that place; a location change also
 * sends that report.
 */
public class SmartProfileLocChangeService extends IntentService implements Constants, LocConstants {

    private static final String TAG = SmartProfileLocChangeService.class.getSimpleName();
    private static final String LOCATION_DATA = "com.motorola.contextual.smartprofile.locations.intent.extra.LOCATION_DATA";
    private static final String LOCATION_SENSOR = "com.motorola.contextual.smartprofile.location";
    /**
     * The location sensor's definition: kept for good, with the initial value {none} until a place
     * is reported.
     */
    private static final String LOCATION_SENSOR_XML = "<VirtualSensor name =\"" + LOCATION_SENSOR + "\" persistenceSensor =\"persist_forever\" persistenceValue =\"persist_forever\" vendor =\"Motorola\" version =\"1\" description =\"Location Sensor tracks the place the phone is at\"  ><initialValue value=\"{none}\"/><permissions clean=\"true\"><perm name=\"com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS\"/></permissions><mechanism value=\"rules\"/></VirtualSensor>";

    public SmartProfileLocChangeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When both extras are present, the imported tag takes precedence over the poitag.
        String imported = intent.getStringExtra(LOCATION_DATA);
        String poiTag = (imported != null) ? imported : intent.getStringExtra("poitag");
        if (poiTag == null) {
            Log.w(TAG, "No location in " + intent.toUri(0));
            return;
        }
        // The report and the place's sensor both use the replaced tag, so the sensor's p0 matches
        // the reported value.
        String tag = Util.getReplacedString(poiTag);
        // Only a location change reports the place to the location sensor. An import just creates
        // the place's sensor.
        if (imported == null) {
            Intent value = new Intent("com.motorola.situation.VSENSOR");
            value.putExtra(Intent.EXTRA_TEXT, "#vsensor;name=" + LOCATION_SENSOR + ";p0=" + tag + ";end");
            sendBroadcast(value);
        }
        // a place's sensor is derived from the location sensor, which has to exist first
        if (!VSM.isSensorAvailableInVsm(this, LOCATION_SENSOR)) {
            VSM.createVirtualSensor(this, LOCATION_SENSOR_XML);
        }
        // Runs for every intent, including places seen before. The sensor is true while the
        // location sensor's p0 equals this tag.
        VSM.createVirtualSensor(this, Util.generateLocDVSString(tag, "#sensor;name=" + LOCATION_SENSOR + ";p0=" + tag + ";end"));
    }
}
