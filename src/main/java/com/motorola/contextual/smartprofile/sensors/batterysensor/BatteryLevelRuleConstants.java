package com.motorola.contextual.smartprofile.sensors.batterysensor;

interface BatteryLevelRuleConstants {
	
	/** Battery Level Rule Constants **/
	final String BATTERY_LEVEL_VIRTUAL_SENSOR_STRING="com." +
			"motorola.contextual.batterylevel";
	final String BATTERY_LEVEL_DESCRIPTION = "Battery Level";
	final String BATTERY_LEVEL = "BATTERY_LEVEL";
	/**
	 * Ends with "S.BATTERY_LEVEL=", the same extra key that onCreate reads.
	 */
	final String BATTERY_URI_TO_FIRE_STRING ="#Intent;action=com.motorola.contextual.smartprofile.sensors.batterysensor;"+
											"component=com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.batterysensor.BatteryLevel;"+
											"S."+BATTERY_LEVEL + "=";
	final String BATTERY_SENSOR_MIDDLE_STRING = "THEN #Intent;action=android.intent.action.BATTERY_CHANGED;.*i.level=([^;]*);.*" + "end ";
    /**
     * The regex group captures the level, and getstr(1,1) in the conditions reads that captured
     * group.
     */
    final String BATTERY_SENSOR_START_STRING = "#Intent;action=android.intent.action.BATTERY_CHANGED;.*i.level=([^;]*);.*" + "end ";
    /**
     * The comparison signs are XML-escaped because the rule is embedded in the generated XML
     * string.
     */
    final String BATTERY_SENSOR_CONDITION3_1 = "{ if (tonumber(getstr(1,1)) &lt; ";
    final String BATTERY_SENSOR_CONDITION3_2 = "{ if (tonumber(getstr(1,1)) &gt;= ";
    /**
     * Each condition is completed by appending the threshold and then this closing text. For
     * threshold 50 this gives "{ if (tonumber(getstr(1,1)) &lt; 50) then return 0; else return 1;
     * end } ".
     */
    final String BATTERY_SENSOR_CONDITION_END2 = ") then return 0; else return 1; end } ";
    final String BATTERY_SENSOR_TRIGGERS_STRING = "TRIGGERS #vsensor;name=";
}
