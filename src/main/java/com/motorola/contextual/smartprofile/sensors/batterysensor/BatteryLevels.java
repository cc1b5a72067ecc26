/*
 * Battery level thresholds offered by the picker, kept as decimal strings.
 */
package com.motorola.contextual.smartprofile.sensors.batterysensor;

interface BatteryLevels {
	
	final String BATTERY_LEVEL_10 = "10";
	final String BATTERY_LEVEL_25 = "25";
	final String BATTERY_LEVEL_35 = "35";
	final String BATTERY_LEVEL_50 = "50";
}
