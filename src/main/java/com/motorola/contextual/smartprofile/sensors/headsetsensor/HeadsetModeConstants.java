package com.motorola.contextual.smartprofile.sensors.headsetsensor;

/**
 * Constants class for HEADSET
 * @see HeadSet
 */
interface HeadsetModeConstants {

	/** Connected **/
	static final String CONNECTED = "Connected";

	/** Not connected **/
	static final String NOT_CONNECTED = "NotConnected";

}
