package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.motorola.contextual.smartrules.R;

/**
 * Base of the actions that turn a setting on or off. mState is the state set or last reported,
 * mOldState the state found before setState changed it (the default that a rule restores).
 */
public abstract class BinarySetting implements StatefulActionInterface {

    protected boolean mState;
    protected boolean mOldState;
    /** true once setState has written the setting, so a change confirmation will follow */
    protected boolean mSettingUpdated;
    protected String mActionKey;
    /** the broadcast that reports a change of the setting, if any */
    protected String mBroadcastAction;

    public String getActionKey() {
        return mActionKey;
    }

    public String getBroadcastAction() {
        return mBroadcastAction;
    }

    public boolean handlePhoneState(Context context, String state) {
        return false;
    }

    public String getState(Context context) {
        return Boolean.toString(mState);
    }

    public void registerForSettingChanges(Context context) {
        // The setting's broadcast reaches SettingsReceiver through the manifest
    }

    public void deregisterFromSettingChanges(Context context) {
    }

    public String getSettingString(Context context) {
        return toUserString(context, mState);
    }

    public String getDefaultSettingString(Context context) {
        return toUserString(context, mOldState);
    }

    /**
     * With no settings to observe, SettingsService never observes this action; its changes arrive
     * only through the broadcast.
     */
    public String[] getSettingToObserve() {
        return null;
    }

    public Uri getUriForSetting(String settingName) {
        return null;
    }

    public String getDefaultUri() {
        // mOldState stays false until a subclass sets it, so the default then restores off.
        return getDefaultUri(Boolean.toString(mOldState));
    }

    /**
     * @return the QUICK_SETTING_CHANGE intent uri that restores the given default state
     */
    public String getDefaultUri(String defaultSetting) {
        Intent intent = new Intent("com.motorola.intent.action.QUICK_SETTING_CHANGE");
        // parseBoolean gives false for anything but "true" in any case, null included, so an
        // unknown default restores off.
        intent.putExtra("state", Boolean.parseBoolean(defaultSetting));
        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", mActionKey);
        // Unlike the picker's intent in BinaryDialogActivity, this one carries RESTORE_DEFAULT
        // true.
        intent.putExtra("com.motorola.intent.action.RESTORE_DEFAULT", true);
        return intent.toUri(0);
    }

    public String getDefaultSetting(Context context) {
        return Boolean.toString(mOldState);
    }

    public boolean handleTimer(Context context) {
        return false;
    }

    /**
     * A change is waited for only once setState has written the setting.
     */
    public boolean waitForSettingsChangeConfirmation() {
        return mSettingUpdated;
    }

    private static String toUserString(Context context, boolean state) {
        return context.getString(state ? R.string.enable : R.string.disable);
    }
}
