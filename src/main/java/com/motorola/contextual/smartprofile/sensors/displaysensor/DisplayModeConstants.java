package com.motorola.contextual.smartprofile.sensors.displaysensor;

/**
 * 
 * This interface contains constants for usage by the Display mode edit activity. 
 *
 */
interface DisplayModeConstants {

    /**
     * These values are joined onto the virtual sensor name and the edit URI, so changing them
     * renames the stored sensors.
     */
    String OFF = "Off";

    String ON = "On";

}
