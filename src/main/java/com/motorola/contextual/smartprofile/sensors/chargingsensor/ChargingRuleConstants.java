/*
 * Holds the strings that Charging concatenates into its result: the sensor prefix and description,
 * and three BATTERY_CHANGED trigger prefixes ending in name= for the sensor name. It also holds
 * the EDIT URI prefix, which ends in S.CURRENT_MODE= for the mode.
 */
package com.motorola.contextual.smartprofile.sensors.chargingsensor;

/**
 * 
 * This interface contains constants for usage by the Charging mode edit activity. 
 *
 */
interface ChargingRuleConstants {

    String CHARGING_VIRTUAL_SENSOR_STRING = "com.motorola.contextual.Charging";

    String CHARGING_DESCRIPTION = "Charging Modes";

    /**
     * The plugged values follow BatteryManager: 0 is unplugged, 1 is AC and 2 is USB.
     */
    String CHARGING_NOT_CONNECTED = "#Intent;action=android.intent.action.BATTERY_CHANGED;.*i.plugged=0;.*end "
        + "TRIGGERS" + " #vsensor;name=";

    String CHARGING_AC_CONNECTED = "#Intent;action=android.intent.action.BATTERY_CHANGED;.*i.plugged=1;.*end "
        + "TRIGGERS" + " #vsensor;name=";

    String CHARGING_USB_CONNECTED = "#Intent;action=android.intent.action.BATTERY_CHANGED;.*i.plugged=2;.*end "
        + "TRIGGERS" + " #vsensor;name=";

    String CHARGING_URI_TO_FIRE_STRING = "#Intent;action=android.intent.action.EDIT;component=com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.chargingsensor.Charging;"
        + "S.CURRENT_MODE" + "=";
    
}
