/*
 * String constants shared by the calendar event sensor: broadcast actions and extra keys exchanged
 * with the calendar provider, extra keys passed to CalendarEventService, and text fragments
 * concatenated into virtual sensor XML and rule intent strings. Extending Constants lets
 * implementing classes such as CalendarEventReceiver use both sets unqualified.
 */
package com.motorola.contextual.smartprofile.sensors.calendareventsensor;

import com.motorola.contextual.smartprofile.Constants;

/**
 * An interface containing the constants which are used in
 * CalendarEventSensor services
 *
 */
public interface CalendarEventSensorConstants extends Constants {

	/**
	 * Several attribute fragments below end with a space, so they can be appended one after
	 * another inside this tag.
	 */
	String VIRTUAL_SENSOR_TAG_START = "<VirtualSensor ";
	String VIRTUAL_SENSOR_TAG_END = "</VirtualSensor>";

	String FROM = "from";
	String INTENT_WILD_CHAR = ";.*S.";
	String INTENT_END_STRING = ";.*end ";
	String TYPE_MIME_PART = "com.motorola.contextual.smartprofile.sensors.calendareventsensor/";
	String ACTION_CAL_RULE_PREFIX = "com.motorola.contextual.smartprofile.sensors.calendareventsensor.";
	/**
	 * CalendarEventReceiver handles this provider broadcast and forwards its long[] extra
	 * EXTRA_PRESENCE_FEATURE_EVENT_IDS to the service under EXTRA_EVENT_IDS.
	 */
	String ACTION_PRESENCE_FEATURE = "com.android.providers.calendar.action.EVENT_AWARE";
	/**
	 * After boot the receiver sends DISABLE then ENABLE, each carrying CALENDAR_EVENTS_APP_NAME
	 * under EXTRA_APP_NAME, to register again with the provider.
	 */
	String ACTION_PRESENCE_FEATURE_ENABLE = "com.android.providers.calendar.action.EVENT_AWARE_AVAILABILITY_ENABLE";
	String ACTION_PRESENCE_FEATURE_DISABLE = "com.android.providers.calendar.action.EVENT_AWARE_AVAILABILITY_DISABLE";
	/**
	 * For example, TYPE_START_PREFIX becomes
	 * "com.motorola.contextual.smartprofile.sensors.calendareventsensor.start.".
	 */
	String TYPE_START_PREFIX = ACTION_CAL_RULE_PREFIX + "start.";
	String TYPE_END_PREFIX = ACTION_CAL_RULE_PREFIX + "end.";

	String VIRTUAL_SENSOR_NAME = "name =\"com.motorola.contextual.";
	String CALENDAR_EVENTS_SENSOR = "calendareventsensor.";
	String VSENSOR_CONSTANT = "#vsensor;name=com.motorola.contextual.";
	String SENSOR_PERSISTENCE = "persistenceSensor =\"persist_forever\" ";
	String VERSION_NO = "version =\"1\" ";
	String VENDOR = "vendor =\"Motorola\" ";
	String VALUE_PERSISTENCE = "persistenceValue =\"persist_forever\" ";
	String INITIAL_VALUE = "<initialValue value=\"{false}\"/>";
	String TRUE = "true";
	String FALSE = "false";
	/**
	 * With TRUE and FALSE inlined this is
	 * "<possibleValues0><value>true</value><value>false</value></possibleValues0>".
	 */
	String POSSIBLE_VALUES = "<possibleValues0><value>"+TRUE+"</value><value>"+FALSE+"</value></possibleValues0>";
	String RULE_MECHANISM = "<mechanism value=\"rules\"/>";
	/**
	 * The trailing " >" also closes the opening VirtualSensor tag.
	 */
	String DESCRIPTION = "description =\"Calendar Event Sensor\" " + " >";
	String SEMI_COLON = ";";
	String SPACE = " ";
    String QUOTE_ESCAPE = "\"";
    String RULE_INTENT_PREFIX = "#Intent;action=com.motorola.contextual.smartprofile.sensors.calendareventsensor.";
    String COMMA = ",";
    String INVERTED_COMMA = "'";
    String AND = " AND ";
    String TRIGGERS = " TRIGGERS ";
    String OR = " OR ";
    String CAL_END_TRUE_STRING = ";p0=true;end";
    String CAL_END_FALSE_STRING = ";p0=false;end";

    String EXTRA_APP_NAME = "com.android.providers.calendar.extra.CLIENT_APP_NAME";
    String EXTRA_PRESENCE_FEATURE_EVENT_IDS = "com.android.providers.calendar.extra.EVENT_IDS";
	String EXTRA_PRESENCE_FEATURE_ENDTIME = "com.android.providers.calendar.extra.END_TIME";
	String EXTRA_PRESENCE_FEATURE_VALUE = "com.android.providers.calendar.extra.PRESENCE_STATUS_VALUE";

	String EXTRA_RULE_ID = "RULE_ID";
	String EXTRA_ACTIVE = "ACTIVE";
	String EXTRA_CALENDARS = "CALENDARS";
	String EXTRA_ACCEPTED_EVENTS = "ACCEPTED_EVENTS";
	String EXTRA_MULTIPLE_PARTICIPANTS = "MULTIPLE_PARTICIPANTS";
    String EXTRA_ALLDAY_EVENTS = "ALLDAY_EVENTS";
	String EXTRA_EVENT_IDS = "EVENT_IDS";
	String EXTRA_EQUALS = "=";
	/**
	 * The receiver sets this to true on boot so that the service fetches events without
	 * broadcasting.
	 */
	String EXTRA_BROADCAST_NOT_REQUIRED = "BROADCAST_NOT_REQUIRED";
	String EXTRA_SELECT_ALL_EVENTS = "SELECT_ALL_EVENTS";

    String VISIBLE_CALENDARS_ONLY = "1";
    String CALENDARS_NONE = "-1";
    String NOT_ALL_DAY_EVENT = "0";
    String EQUALS_TO = "=";
    String NOT_EQUAL_TO = "!=";

	String CALENDAR_EVENTS_APP_NAME = "CalendarEventsSensorApp";
}
