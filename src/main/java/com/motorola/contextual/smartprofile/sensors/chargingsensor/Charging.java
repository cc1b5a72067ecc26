/*
 * Presents a single-choice dialog of four charging modes and turns the chosen mode into a result
 * intent for a rule composer. onCreate fills the inherited label, mode-name and description arrays
 * in the same order. It then preselects the mode named by the CURRENT_MODE extra and shows the
 * dialog on a fresh start. ChargingRuleConstructor later reads mCurrentMode to build the triggers,
 * virtual-sensor XML, edit URI and rule condition. The edit URI carries the mode back as
 * CURRENT_MODE, so reopening a saved rule preselects it.
 */
package com.motorola.contextual.smartprofile.sensors.chargingsensor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;

/**
 * Activity for the dialog to select the Charging Options.
 */
public final class Charging extends DialogActivity implements ChargingModeConstants {

    private static final String TAG = Charging.class.getSimpleName();
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mRuleConstructor = new ChargingRuleConstructor();
        final String[] supportedUIChargingLevels = {
                getString(R.string.anysourcecharging),
                getString(R.string.accharging),
                getString(R.string.usbcharging),
                getString(R.string.notcharging)
        };

        // Index i here must match index i in the label and description arrays, because the
        // preselection loops map a value to a position. For example, index 2 is both the USB label
        // and USBCharging.
        final String[] supportedChargingLevels = {
                USB_AC_CHARGING,
                AC_CHARGING,
                USB_CHARGING,
                NOT_CHARGING
        };

        final String[] supportedChargingLevelDesc = {
                getString(R.string.anysourcecharging),
                getString(R.string.accharging),
                getString(R.string.usbcharging),
                getString(R.string.notcharging)
        };

        mItems = supportedUIChargingLevels;
        mModeDescption = supportedChargingLevels;
        mDescription = supportedChargingLevelDesc;

        mTitle = getResources().getString(R.string.charging);
        mIcon = R.drawable.ic_dialog_charging;

        // Preselect the mode passed in by the edit intent, matching mode names first, then UI labels.
        Intent incomingIntent = getIntent();
        if(null != incomingIntent) {
            final String currentMode = incomingIntent.getStringExtra("CURRENT_MODE");
            if(null != currentMode) {
                // The first pass matches stored mode names such as USBCharging from the edit URI,
                // and it stops at the first hit.
                for(int index = 0; index < supportedUIChargingLevels.length; index++) {
                    if(currentMode.equals(mModeDescption[index])) {
                        mCheckedItem = index;
                        break;
                    }                    
                }
                // Localized labels are tried only if mCheckedItem is still -1 after the first
                // pass. A value matching neither pass leaves mCheckedItem unchanged.
                if(mCheckedItem == -1) {
                    for(int index = 0; index < supportedUIChargingLevels.length; index++) {
                        if(currentMode.equals(mItems[index])) {
                            mCheckedItem = index;
                            break;
                        }
                    }
                }
            }
        }
        // A non-null bundle means the activity is being recreated, so the dialog is not shown a
        // second time.
        if(null == savedInstanceState) {
            super.showDialog();
        }
    }
    
    /**
     * RuleConstructor that builds the result intent for the selected charging mode.
     */
    private final class ChargingRuleConstructor extends RuleConstructor implements ChargingRuleConstants {
        @Override
        protected final Intent constructResults() {
            // The sensor name is the prefix plus the mode with no separator, for example
            // com.motorola.contextual.ChargingACCharging. Each trigger's p0 says whether its plug
            // state satisfies the mode.
            String notConnected = CHARGING_NOT_CONNECTED + CHARGING_VIRTUAL_SENSOR_STRING + mCurrentMode;

            if (mCurrentMode.equals(NOT_CHARGING)) {
                notConnected += ";p0=true;end";
            } else {
                notConnected += ";p0=false;end";
            }

            String acConnected = CHARGING_AC_CONNECTED + CHARGING_VIRTUAL_SENSOR_STRING + mCurrentMode;
            // USB/ACCharging counts as both AC and USB, so for it plugged=1 and plugged=2 both
            // give p0=true and only plugged=0 gives false. For USBCharging, only the USB trigger
            // is true.
            if (mCurrentMode.equals(AC_CHARGING) || mCurrentMode.equals(USB_AC_CHARGING)) {
                acConnected += ";p0=true;end";
            } else {
                acConnected += ";p0=false;end";
            }

            String usbConnected = CHARGING_USB_CONNECTED + CHARGING_VIRTUAL_SENSOR_STRING + mCurrentMode;
            if (mCurrentMode.equals(USB_CHARGING) || mCurrentMode.equals(USB_AC_CHARGING)) {
                usbConnected += ";p0=true;end";
            } else {
                usbConnected += ";p0=false;end";
            }

            final Intent returnIntent = new Intent();
            returnIntent.putExtra("com.motorola.rulescomposer.EventName", mName);
            returnIntent.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);
            // This yields, for example, ...;S.CURRENT_MODE=NotCharging;end, the string extra that
            // onCreate reads back to preselect the mode.
            String EditUri = CHARGING_URI_TO_FIRE_STRING + mCurrentMode + ";end";
            returnIntent.putExtra("com.motorola.rulescomposer.EditUri", EditUri);
            returnIntent.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);

            final String[] triggers = { notConnected, acConnected, usbConnected };
            final String[] virtualSensorOutputStates = {"true", "false"};
            // The sensor's initial value is {false} whatever mode was chosen.
            String virtualSensorXmlString = Util.generateDvsXmlString(mCurrentMode, CHARGING_VIRTUAL_SENSOR_STRING, CHARGING_DESCRIPTION, triggers, "{false}", virtualSensorOutputStates, "persistenceValue =\"persist_forever\" ");
            Log.i(TAG, " Final XML String : "+virtualSensorXmlString);
            returnIntent.putExtra("VSENSOR", virtualSensorXmlString);

            // This builds, for example,
            // (#sensor;name=com.motorola.contextual.ChargingUSBCharging;p0=true;end), testing the
            // same sensor name the triggers set.
            final StringBuilder actionString = new StringBuilder();
            actionString.append("(#sensor;name=").append(CHARGING_VIRTUAL_SENSOR_STRING)
            .append(mCurrentMode).append(";")
            .append("p0=true").append(";end").append(")");

            returnIntent.putExtra("android.intent.extra.TEXT", actionString.toString());
            return returnIntent;
        }
    }
}
