package com.motorola.contextual.smartprofile.sensors.wificonnectsensor;

/**
 * Holds the wifi mode values 1.Connected 2.Disconnected that the rules can use.
 */
interface WifiConnectModeConstants {

    /*Wifi Connected Mode: */
    public static final String CONNECTED = "Connected";

    /*Wifi Disconnected Mode: */
    public static final String NOT_CONNECTED = "NotConnected";

}
