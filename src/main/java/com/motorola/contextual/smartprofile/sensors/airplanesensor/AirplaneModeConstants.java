/*
 * Internal airplane mode values, kept apart from the localized dialog labels.
 */
package com.motorola.contextual.smartprofile.sensors.airplanesensor;

interface AirplaneModeConstants {
	final String ON = "On";
	final String OFF = "Off";
}
