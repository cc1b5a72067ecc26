/*
 * Switches the system haptic-feedback setting on or off and reports later outside changes to it.
 * setState takes the wanted value from the intent's "state" extra and compares it with the current
 * system value. It writes only when the two differ or the value could not be read, and then marks
 * mSettingUpdated. waitForSettingsChangeConfirmation uses that flag to decide whether a
 * confirmation is still awaited. handleSettingChange reloads mState from whichever setting key it
 * is given.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

public class HapticFeedback extends BinarySetting implements StatefulActionInterface, Constants {

    private static final String TAG = "QA" + HapticFeedback.class.getSimpleName();

    /**
     * The key is the shared prefix followed by the simple class name "HapticFeedback".
     */
    private static final String HAPTIC_FEEDBACK_ACTION_KEY = ACTION_KEY_PREFIX + HapticFeedback.class.getSimpleName();

    /**
     * The key is set here, with no Context needed, so HapticFeedbackActivity can build an instance
     * just to read the key.
     */
    HapticFeedback() {
        super();
        mActionKey = HAPTIC_FEEDBACK_ACTION_KEY;
    }

    @Override
    public boolean setState(Context ctxt, Intent i) {

        boolean status = true;
        // A missing extra means "enable".
        mState = i.getBooleanExtra("state", true);

        boolean settingNotFound = false;
        try {
            // Only a stored 1 counts as enabled; any other stored number reads as disabled.
            if (android.provider.Settings.System.getInt(ctxt.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED) == 1) {
                mOldState = true;
            } else {
                mOldState = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.w(TAG, "HAPTIC_FEEDBACK_ENABLED setting DB not found!");
            settingNotFound = true;
        }

        // If the setting could not be read, mOldState keeps its earlier value, so the write is
        // forced. For example, requesting false while the stored value is 1 writes 0.
        if (mState != mOldState || settingNotFound) {
            status = android.provider.Settings.System.putInt(ctxt.getContentResolver(),
                    android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED,
                    mState ? 1 : 0);
            mSettingUpdated = true;
        }

        Log.i(TAG, "Haptic Feedback is now = " + (mState ? "Enabled" : "Disabled"));
        return status;
    }

    @Override
    public boolean waitForSettingsChangeConfirmation() {
        // A confirmation is awaited only when this instance wrote the value and SettingsService
        // watches this setting.
        return mSettingUpdated && SettingsService.isSettingObserved(Settings.System.HAPTIC_FEEDBACK_ENABLED);
    }

    @Override
    public void registerForSettingChanges(Context ctxt) {
        StatefulActionHelper.registerForSettingChanges(ctxt, mActionKey);
    }

    @Override
    public void deregisterFromSettingChanges(Context ctxt) {
        StatefulActionHelper.deregisterFromSettingChanges(ctxt, mActionKey);
    }

    @Override
    public String getActionString(Context ctxt) {
        return ctxt.getString(R.string.haptic_feedback);
    }

    @Override
    public Status handleSettingChange(Context ctxt, Object key) {
        Status status = Status.FAILURE;

        if (key instanceof String) {
            String setting = (String) key;
            try {
                // Keys that are not Strings fall through and return FAILURE, leaving mState
                // unchanged.
                mState = (1 == Settings.System.getInt(ctxt.getContentResolver(), setting)) ? true : false;
                status = Status.SUCCESS;
            } catch (Settings.SettingNotFoundException e) {
                Log.w(TAG, "Setting Not Found");
            }
        }

        return status;
    }

    @Override
    public String[] getSettingToObserve() {
        return new String[] {
            Settings.System.HAPTIC_FEEDBACK_ENABLED
        };
    }

    @Override
    public Uri getUriForSetting(String setting) {
        return Settings.System.getUriFor(setting);
    }
}
