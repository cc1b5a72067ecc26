/*
 * Holds the strings that Display concatenates into its result: the sensor prefix and description,
 * and SCREEN_OFF and SCREEN_ON trigger prefixes ending in name= for the sensor name. It also holds
 * the EDIT URI prefix, which ends in S.CURRENT_MODE= for the mode.
 */
package com.motorola.contextual.smartprofile.sensors.displaysensor;

/**
 * 
 * This interface contains constants for usage by the Display mode edit activity. 
 *
 */
interface DisplayRuleConstants {

    String DISPLAY_VIRTUAL_SENSOR_STRING = "com.motorola.contextual.DP";

    String DISPLAY_DESCRIPTION = "Display Mode";

    String DISPLAY_OFF = "#Intent;action=android.intent.action.SCREEN_OFF;.*end "
        + "TRIGGERS" + " #vsensor;name=";

    String DISPLAY_ON = "#Intent;action=android.intent.action.SCREEN_ON;.*end "
        + "TRIGGERS" + " #vsensor;name=";

    String DISPLAY_URI_TO_FIRE_STRING = "#Intent;action=android.intent.action.EDIT;component=com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.displaysensor.Display;"
        + "S.CURRENT_MODE" + "=";

}
