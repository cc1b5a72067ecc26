/*
 * Turns each incoming broadcast into an intent for the VirtualSensorManager service and starts
 * that service with it. Boot completion becomes the init action, package replacement is kept only
 * for this app's own package, control and vsensor requests carry their EXTRA_TEXT, and any other
 * action passes through unchanged.
 */
package com.motorola.contextual.virtualsensor.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * This receiver handles the Vendor specific Android broadcasts and creates
 * appropriate api specific intents as expected by VirtualSensorManager
 */
public class VSReceiver extends BroadcastReceiver implements Constants {

    private static final String TAG = VSReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent reqIntent) {
        String action = reqIntent.getAction();

        Intent intent = new Intent();

        if (action != null) {
            if (action.equals(BOOT_COMPLETE_INTENT)) {
                intent.setAction(VIRTUAL_SENSOR_MANAGER_INIT_INTENT);
            } else if (action.equals(VIRTUAL_SENSOR_CTRL_INTENT)) {
                intent.setAction(VIRTUAL_SENSOR_CTRL_INTENT);
                intent.putExtra(Intent.EXTRA_TEXT, reqIntent.getStringExtra(Intent.EXTRA_TEXT));
             } else if (action.equals(VIRTUAL_SENSOR_VSENSOR_INTENT)) {
                intent.setAction(VIRTUAL_SENSOR_VSENSOR_INTENT);
                intent.putExtra(Intent.EXTRA_TEXT, reqIntent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (action.equals(RE_INIT_COMPLETE)) {
                intent.setAction(RE_INIT_COMPLETE);
                // -1 is passed on when the broadcast lacks the rule status extra.
                intent.putExtra(EXTRA_RULE_STATUS, reqIntent.getIntExtra(EXTRA_RULE_STATUS, -1));
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Uri packageUri = reqIntent.getData();
                if (packageUri != null) {
                    // For a package: URI, the scheme-specific part is the package name.
                    String packageName = packageUri.getSchemeSpecificPart();
                    String selfPackageName =context.getPackageName();
                    // A replacement of another package leaves the action unset, so no service is
                    // started.
                    if (selfPackageName.equals(packageName)) {
                        intent.setAction(VIRTUAL_SENSOR_MANAGER_PACKAGE_REPLACED);
                    }
                }
            } else {
                intent.setAction(action);
            }
            // The action is null only after a replacement of another package or a package
            // broadcast with no data URI; every other branch sets one.
            if (intent.getAction() != null) {
                intent.setClass(context, VirtualSensorManager.class);
                context.startService(intent);
            }
        }
    }
}
