package com.motorola.contextual.smartprofile.sensors.headsetsensor;

/**
 * Constants class for HEADSET
 * @see HeadSet class
 */
interface HeadsetRuleConstants {

	/**
	 * String for description for the headset
	 */
	static final String HEADSET_DESCRIPTION = "Headset";

	/**
	 * String for URI to fire back to the headset class
	 */
	static final String HEADSET_URI_TO_FIRE_STRING = "#Intent;action=android.intent.action.EDIT;" +
										"component=com.motorola.contextual.smartrules/" +
										"com.motorola.contextual.smartprofile.sensors.headsetsensor.HeadSet;" +
										"S.CURRENT_MODE=";

	/**
	 * String for trigger string for headset connected
	 */
	static final String HEADSET_CONNECTED= "#Intent;action=android.intent.action.HEADSET_PLUG;" +
										    ".*i.state=1;.*end " +
										     " TRIGGERS #vsensor;name=";

	/**
	 * String for trigger string for headset not connected
	 */
	static final String HEADSET_NOT_CONNECTED =  "#Intent;action=android.intent.action.HEADSET_PLUG;" +
												 ".*i.state=0;.*end " +
												 " TRIGGERS #vsensor;name=";

	/**
	 * String for the optional param string for rules being made from this class
	 */
	static final String HEADSET_VIRTUAL_SENSOR_STRING = "com.motorola.contextual.HS";

}
