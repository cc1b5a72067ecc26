/*
 * Turns the system auto-rotate setting (ACCELEROMETER_ROTATION) on or off as a two-state action.
 * setState reads the current value into mOldState and writes only when it differs from the
 * requested state or could not be read, then sets mSettingUpdated.
 * waitForSettingsChangeConfirmation uses that flag. handleSettingChange reloads mState when the
 * setting changes. Register and deregister both pass mActionKey to StatefulActionHelper.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

public class ScreenRotation extends BinarySetting implements StatefulActionInterface, Constants {
	
	private static final String SCREEN_ROTATION_ACTION_KEY =
			ACTION_KEY_PREFIX + ScreenRotation.class.getSimpleName();

	/**
	 * Sets the key that the register and deregister calls pass on, so it must be in place before
	 * either is called.
	 */
	ScreenRotation() {
		mActionKey = SCREEN_ROTATION_ACTION_KEY;
	}
	
	@Override
	public String[] getSettingToObserve() {
		return new String[] { 
				Settings.System.ACCELEROMETER_ROTATION,
		};	
	}
	
	@Override
	public Uri getUriForSetting(String setting) {
		return Settings.System.getUriFor(setting);
	}

	@Override
	public void deregisterFromSettingChanges(Context context) {
		StatefulActionHelper.deregisterFromSettingChanges(context, mActionKey);
	}

	@Override
	public void registerForSettingChanges(Context context) {
		StatefulActionHelper.registerForSettingChanges(context, mActionKey);
	}

	@Override
	public String getActionString(Context context) {
		return context.getString(R.string.screen_rotation);
	}

	@Override
	public Status handleSettingChange(Context context, Object data) {
		Status ret = Status.FAILURE;
		int int_state = 0;
		String key = null;

		// Data that is not a String returns FAILURE and leaves mState unchanged.
		if(data instanceof String) {
			key = (String)data;
			try {
				int_state = Settings.System.getInt(context.getContentResolver(), key);
				// Only the value 1 counts as enabled; 0 or any other stored value gives false.
				mState = int_state == 1 ? true : false;
				ret = Status.SUCCESS;
			} catch(Settings.SettingNotFoundException e) {
				Log.w(TAG, "Setting Not Found");
			}		
		}
		return ret;
	}

	@Override
	public boolean setState(Context context, Intent intent) {
		
		// A missing "state" extra defaults to enabling rotation.
		mState = intent.getBooleanExtra("state", true);
		boolean retVal = true;
		boolean err = false;

		try {
			mOldState = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch(Settings.SettingNotFoundException e) {
			Log.w(TAG, "ACCELERAMETER_ROTATION setting not found!");
			err = true;
		}

		// Example: requested true with the setting stored as 0 writes 1. When the read failed, err
		// forces the write, because mOldState cannot be compared.
		if(mOldState != mState || err) {
			retVal = Settings.System.putInt(
					context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION,
					mState ? 1 : 0);
			mSettingUpdated = true;
		}
		Log.i(TAG, "Screen Rotation is now = " + (mState ? "Enabled" : "Disabled"));
		
		return retVal;
	}
			 
	@Override
	public boolean waitForSettingsChangeConfirmation() {
		// Confirmation is awaited only if a write happened and SettingsService reports the setting
		// as observed.
		return mSettingUpdated && SettingsService.isSettingObserved(Settings.System.ACCELEROMETER_ROTATION);
	}

	private static final String TAG = "QA" + ScreenRotation.class.getSimpleName();
}
