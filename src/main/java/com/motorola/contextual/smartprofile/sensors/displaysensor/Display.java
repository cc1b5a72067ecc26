/*
 * Presents an On/Off dialog for screen state and turns the choice into a result intent for a rule
 * composer. onCreate fills the inherited label, description and mode arrays in the same order. It
 * then preselects the mode from the CURRENT_MODE extra and shows the dialog on a fresh start.
 * DisplayRuleConstructor reads mCurrentMode to build SCREEN_OFF and SCREEN_ON triggers, the
 * virtual-sensor XML, an edit URI that returns the mode as CURRENT_MODE, and the rule condition.
 */
package com.motorola.contextual.smartprofile.sensors.displaysensor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;

/**
 * Activity for the dialog to select the Screen Options.
 */
public final class Display extends DialogActivity implements DisplayModeConstants {

    private static final String TAG = Display.class.getSimpleName();
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRuleConstructor = new DisplayRuleConstructor();
        mItems = new String[]{getString(R.string.on), getString(R.string.off)};
        mDescription = new String[]{getString(R.string.on), getString(R.string.off)};
        // Index 0 is On and index 1 is Off in all three arrays, and the preselection checks below
        // rely on that order.
        mModeDescption = new String[]{ON, OFF};
        mTitle = getResources().getString(R.string.display);
        mIcon = R.drawable.ic_dialog_display;
        
        // Preselect the mode passed in by the edit intent, matching mode names first, then UI labels.
        Intent incomingIntent = getIntent();
        if(null != incomingIntent) {
            final String currentMode = incomingIntent.getStringExtra("CURRENT_MODE");
            if(null != currentMode) {
                // Mode names such as Off from the edit URI are tried first. Labels are tried only
                // if mCheckedItem is still -1, and a value matching neither leaves mCheckedItem
                // unchanged.
                if(currentMode.equals(mModeDescption[0])) {
                    mCheckedItem = 0;
                } else if(currentMode.equals(mModeDescption[1])) {
                    mCheckedItem = 1;
                }
                if(mCheckedItem == -1) {
                    if(currentMode.equals(mItems[0])) {
                        mCheckedItem = 0;
                    } else if(currentMode.equals(mItems[1])) {
                        mCheckedItem = 1;
                    }
                }
            }
        }
        // This is skipped when the activity is recreated from saved state, so the dialog is not
        // shown twice.
        if(null == savedInstanceState) {
            super.showDialog();
        }
    }

    /**
     * RuleConstructor that builds the result intent for the selected display mode.
     */
    private final class DisplayRuleConstructor extends RuleConstructor implements DisplayRuleConstants, DisplayModeConstants {
        @Override
        protected final Intent constructResults() {
            // The sensor name is, for example, com.motorola.contextual.DPOff. For Off, SCREEN_OFF
            // gives p0=true and SCREEN_ON gives p0=false, and any other mode gets the reverse.
            String screenOff = DISPLAY_OFF + DISPLAY_VIRTUAL_SENSOR_STRING + mCurrentMode;

            if (mCurrentMode.equals(OFF)) {
                screenOff += ";p0=true;end";
            } else {
                screenOff += ";p0=false;end";
            }
            
            String screenOn = DISPLAY_ON + DISPLAY_VIRTUAL_SENSOR_STRING + mCurrentMode;
            if (mCurrentMode.equals(OFF)) {
                screenOn += ";p0=false;end";
            } else {
                screenOn += ";p0=true;end";
            }
            
            final String[] triggers = {screenOff, screenOn};
            final String[] virtualSensorStates = {"true", "false"};
            // The initial value follows the mode: {false} for Off and {true} otherwise.
            String defaultValue = "{true}";
            if(mCurrentMode.equals(OFF)) {
                defaultValue = "{false}";
            }

            String virtualSensorXmlString = Util.generateDvsXmlString(mCurrentMode, DISPLAY_VIRTUAL_SENSOR_STRING, DISPLAY_DESCRIPTION, triggers, defaultValue, virtualSensorStates,"persistenceValue =\"persist_reboot\" ");
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("com.motorola.rulescomposer.EventName", mName);
            returnIntent.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);
            // This yields, for example, ...;S.CURRENT_MODE=On;end, which onCreate reads back as a
            // string extra.
            String EditUri = DISPLAY_URI_TO_FIRE_STRING + mCurrentMode + ";end";
            
            returnIntent.putExtra("com.motorola.rulescomposer.EditUri", EditUri);
            returnIntent.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);
            
            Log.i(TAG, " Final XML String : "+virtualSensorXmlString);            
            returnIntent.putExtra("VSENSOR", virtualSensorXmlString);
             
            // This builds, for example, (#sensor;name=com.motorola.contextual.DPOn;p0=true;end).
            final StringBuilder actionString = new StringBuilder();
            actionString.append("(#sensor;name=").append(DISPLAY_VIRTUAL_SENSOR_STRING).append(mCurrentMode)
            .append(";").append("p0=true").append(";end").append(")");

            returnIntent.putExtra("android.intent.extra.TEXT", actionString.toString());
            
            return returnIntent;
        }
    }
}
