package com.motorola.contextual.smartprofile.sensors.docksensor;

/**
 * Constants class for dock
 * @see Dock
 */
interface DockRuleConstants {

	/**
	 * String for description for Dock
	 */
	static final String DOCK_DESCRIPTION = "Dock";

	/**
	 * String for URI to fire back to the dock class
	 */
	static final String DOCK_URI_TO_FIRE_STRING = "#Intent;action=android.intent.action.EDIT;" +
	"component=com.motorola.contextual.smartrules/" +
	"com.motorola.contextual.smartprofile.sensors.docksensor.Dock;" +
	"S.CURRENT_MODE=";

	/**
	 * String for trigger string for ANDROID DOCK EVENT
	 */
	static final String ANDROID_INTENT_RULE_TRUE = "#Intent;action=android.intent.action.DOCK_EVENT;" +
	".*i.android.intent.extra.DOCK_STATE=";

	/**
	 * String for trigger string for MOTOROLA DOCK EVENT
	 */
	static final String MOTOROLA_INTENT_RULE_TRUE = "#Intent;action=com.motorola.internal.intent.action.MOT_DOCK_EVENT;" +
	".*i.com.motorola.internal.intent.extra.DOCK_STATE=";

	/**
	 * String for  trigger string to accept any dock event written for ANDROID DOCK EVENT
	 */
	static final String ANY_DOCK_ANDROID_INTENT_TRIGGERS = "#Intent;action=android.intent.action.DOCK_EVENT;" +
															".*i.android.intent.extra.DOCK_STATE=([^;]*);" +
															".*end { if (tonumber(getval(0,1)) &gt; 0) then return 0; else return 1; end }  TRIGGERS #vsensor;name=";

	/**
	 * String for  trigger string to accept any dock event written for MOTOROLA DOCK EVENT
	 */
	static final String ANY_DOCK_MOTOROLA_INTENT_TRIGGERS = "#Intent;action=com.motorola.internal.intent.action.MOT_DOCK_EVENT;" +
															".*i.com.motorola.internal.intent.extra.DOCK_STATE=([^;]*);" +
															".*end { if (tonumber(getval(0,1)) &gt; 0) then return 0; else return 1; end }  TRIGGERS #vsensor;name=";

	/**
	 * ";.*end  TRIGGERS #vsensor;name=";
	 */
	static final String RULE_END_TRIGGERS  =  ";.*end  TRIGGERS #vsensor;name=";

	/**
	 * String for trigger string for dock mode FALSE for ANDROID DOCK EVENT
	 */
	static final String ANDROID_INTENT_RULE_FALSE =  "#Intent;action=android.intent.action.DOCK_EVENT;" +
													".*i.android.intent.extra.DOCK_STATE=0";


	/**
	 * String for trigger string for dock mode FALSE for MOTOROLA DOCK EVENT
	 */
	static final String MOTOROLA_INTENT_RULE_FALSE =  "#Intent;action=com.motorola.internal.intent.action.MOT_DOCK_EVENT;" +
															".*i.com.motorola.internal.intent.extra.DOCK_STATE=0";

	/**
	 * String for the optional param string for rules being made from this class
	 */
	static final String DOCK_VIRTUAL_SENSOR_STRING = "com.motorola.contextual.Dock";

}
