package com.motorola.contextual.smartprofile.sensors.chargingsensor;

/**
 * 
 * This interface contains constants for usage by the Charging mode edit activity. 
 *
 */
interface ChargingModeConstants {

    /**
     * These values are joined onto the virtual sensor name and the edit URI, so changing them
     * changes the names of the stored sensors.
     */
    String USB_AC_CHARGING = "USB/ACCharging";

    String AC_CHARGING = "ACCharging";

    String USB_CHARGING = "USBCharging";

    String NOT_CHARGING = "NotCharging";

}
