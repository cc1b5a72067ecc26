/*
 * Fixed text pieces from which the airplane picker assembles its trigger rules, its virtual sensor
 * name and its edit intent URI.
 */
package com.motorola.contextual.smartprofile.sensors.airplanesensor;

interface AirplaneRuleConstants {
	
	/** Airplane Rule Constants **/
	final String AIRPLANE_DESCRIPTION = "Airplane Mode";
	final String AIRPLANE_ON = "#Intent;action=android.intent.action.AIRPLANE_MODE;.*B.state=true;end  TRIGGERS #vsensor;name=";
    final String AIRPLANE_OFF = "#Intent;action=android.intent.action.AIRPLANE_MODE;.*B.state=false;end  TRIGGERS #vsensor;name=";
    /**
     * The _W variants match the same broadcast when its state arrives as an int 1 or 0 instead of
     * a boolean.
     */
    final String AIRPLANE_ON_W = "#Intent;action=android.intent.action.AIRPLANE_MODE;i.state=1;end  TRIGGERS #vsensor;name=";
    final String AIRPLANE_OFF_W = "#Intent;action=android.intent.action.AIRPLANE_MODE;i.state=0;end  TRIGGERS #vsensor;name=";
	final String AIRPLANE_VIRTUAL_SENSOR_STRING = "com." +
			"motorola.contextual.AP";
	/**
	 * The appended mode returns as the CURRENT_MODE string extra when editing reopens the
	 * activity.
	 */
	final String AIRPLANE_URI_TO_FIRE_STRING ="#Intent;action=android.intent.action.EDIT;"+
			"component=com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.airplanesensor.Airplane;"+
			"S.CURRENT_MODE=";
}
