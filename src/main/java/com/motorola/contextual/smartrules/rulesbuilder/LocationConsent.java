package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * What the location trigger needs from the phone.
 */
public class LocationConsent {

    /**
     * @return true when the phone scans for Wi-Fi networks with Wi-Fi off, so that a location
     *         trigger keeps working beside an action that turns Wi-Fi off
     */
    public static boolean isWifiAutoscanSupported(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Without the Wi-Fi service, the answer is false.
        return wifiManager != null && wifiManager.isScanAlwaysAvailable();
    }
}
