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
            if (action.equals("com.motorola.intent.action.BOOT_COMPLETE_RECEIVED")) {
                intent.setAction("com.motorola.contextual.virtualsensor.manager.INIT");
            } else if (action.equals("com.motorola.situation.SENSOR")) {
                intent.setAction("com.motorola.situation.SENSOR");
                intent.putExtra(Intent.EXTRA_TEXT, reqIntent.getStringExtra(Intent.EXTRA_TEXT));
             } else if (action.equals("com.motorola.situation.VSENSOR")) {
                intent.setAction("com.motorola.situation.VSENSOR");
                intent.putExtra(Intent.EXTRA_TEXT, reqIntent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (action.equals("com.motorola.situation.INIT_COMPLETE")) {
                intent.setAction("com.motorola.situation.INIT_COMPLETE");
                intent.putExtra("RuleStatus", reqIntent.getIntExtra("RuleStatus", -1));
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Uri packageUri = reqIntent.getData();
                if (packageUri != null) {
                    String packageName = packageUri.getSchemeSpecificPart();
                    String selfPackageName =context.getPackageName();
                    if (selfPackageName.equals(packageName)) {
                        intent.setAction("com.motorola.contextual.virtualsensor.manager.PACKAGE_REPLACED");
                    }
                }
            } else {
                intent.setAction(action);
            }
            if (intent.getAction() != null) {
                intent.setClass(context, VirtualSensorManager.class);
                context.startService(intent);
            }
        }
    }
}
