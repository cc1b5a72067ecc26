/*
 * Holds the string pieces and limits for the missed-call rule: regular-expression fragments that
 * match the broadcasts MissedCallService sends (action plus incoming_number extra, and the
 * user-seen action), fragments for building and firing a rule, and the contact-picker request
 * values.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

/**
 * Defines contants to be used by MissedCall VSensor Only
 *
 */
interface MissedCallRuleConstants {
    // MissedCall vsensor Intents
    public static final String MISSED_CALL_ANY_NUMBER = ".*";
    public static final String MISSED_CALL_NUMBER_SEPARATOR = "[";
    public static final String MISSED_CALL_NAME_ADDRESS_SEPARATOR = "]";
    /**
     * Opens a regular-expression group with "(" and leaves it unclosed, so MISSED_CALL_END_STRING
     * (or INTENT_END_STRING) must be appended after the number part for the pattern to be valid.
     */
    public static final String MISSED_CALL_INTENT_STRING = "#Intent;action=com.motorola.dummy.MissedCall;"+".*"+"S.incoming_number=(.*";
    public static final String MISSED_CALL_END_STRING = ";end)";
    public static final String MISSED_CALL_CONNECT_URI_TO_FIRE_STRING = "#Intent;action=android.intent.action.EDIT;component=com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.missedcallsensor.MissedCall;"+"S.CURRENT_MODE=";
    public static final String MISSED_CALL_VIRTUAL_SENSOR_STRING = "com.motorola.contextual.MissedCall";
    public static final String TRUE_STRING = ";p0=true;end";
    public static final String FALSE_STRING = ";p0=false;end";
    /**
     * Matches the user-seen broadcast that MissedCallService sends once the newest missed call is
     * no longer marked new.
     */
    public static final String RESET_CONDITION = "#Intent;action=com.motorola.missedcall.userseen;.*end ";
    public static final String UNLESS_CONDITION = " UNLESS #Intent;action=com.motorola.missedcall.userseen;.*end";
    public static final String INTENT_END_STRING = ");end";
    public static final String MISSED_CALL_DESCRIPTION = "Missed Calls";
    /**
     * MissedCallService keeps only this many trailing digits of a missed number, so number
     * patterns should use at most this many digits.
     */
    public static final int MAX_SUPPORTED_DIGITS_IN_NUMBER = 10;
    public static final String POSSIBLE_VALUE_ONE = "1";

    //Constants to use with the FireRule Dialog
    public static final String PARAMETER_STRING = ";p0=true";
    public static final String RULE_TRIGGER_STRING =  " TRIGGERS #vsensor;name=com.motorola.contextual.MissedCall";
    public static final String THEN = " THEN ";



    //Constants for the picker
    public static final int PICK_CONTACT = 1;
    public static final String CONTACTS_PICK_INTENT = "android.intent.action.PICK";
}
