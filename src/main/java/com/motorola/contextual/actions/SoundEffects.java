/*
 * Switches the system sound-effects setting on or off and reads it back when it changes. setState
 * takes the wanted value from the request's boolean "state" extra, writes the system setting only
 * when needed, and records through mSettingUpdated that a write happened.
 * waitForSettingsChangeConfirmation uses that flag to decide whether to wait for a change notice,
 * and handleSettingChange later reloads mState from the setting named in that notice.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

/**
 * Sound effect low level interface.
 * 
 */
public class SoundEffects extends BinarySetting 
	implements StatefulActionInterface, Constants {

	/* Tag used for debugging/logging */
	private static final String TAG = "QA" + SoundEffects.class.getSimpleName();
	
	private static final String SOUND_EFFECTS_ACTION_KEY = ACTION_KEY_PREFIX
	+ SoundEffects.class.getSimpleName();
	
	SoundEffects(){
		mActionKey = SOUND_EFFECTS_ACTION_KEY;
	}
	
	/**
	 * Sets the new state of sound effects using Settings.
	 */
	@Override
	public boolean setState(Context appContext, Intent request) {	
		boolean status = true; 
		boolean notFound = false;
		
		// A request without the "state" extra is treated as a request to enable.
		mState = request.getBooleanExtra("state", true);
		
	  	try {
	  		mOldState = Settings.System.getInt(appContext.getContentResolver(),
	  						Settings.System.SOUND_EFFECTS_ENABLED) == 1 ? true : false;
	  	} catch (Settings.SettingNotFoundException e) {
	  		Log.w(TAG, "SOUND_EFFECTS_ENABLED setting DB not found!");
	  		notFound = true;
	  	}
	  	
	  	// Writes when the stored value differs from the wanted one, e.g. stored 1 and wanted false
	  	// gives putInt(0), or when the setting could not be read, so it gets created.
	  	if(mState != mOldState || notFound) {
		  	// status stays true when no write is needed, and otherwise takes the result of putInt.
		  	status = Settings.System.putInt(appContext.getContentResolver(),
		  	  			Settings.System.SOUND_EFFECTS_ENABLED,
		  	  			(mState ? 1 : 0));
		  	mSettingUpdated = true;
	  	} 
	  	
		Log.i(TAG, "SOUND EFFECTS are now = " + (mState ? "Enabled" : "Disabled"));
		
		return status;
	}
	
	@Override
	public boolean waitForSettingsChangeConfirmation() {
		// No confirmation is awaited when the write was skipped, since no change notice would
		// follow.
		if (mSettingUpdated
				&& SettingsService.isSettingObserved(Settings.System.SOUND_EFFECTS_ENABLED)) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void registerForSettingChanges(Context appContext) {
		StatefulActionHelper.registerForSettingChanges(appContext, mActionKey);
	}

	@Override
	public void deregisterFromSettingChanges(Context appContext) {
		StatefulActionHelper.deregisterFromSettingChanges(appContext, mActionKey);
	}

	@Override
	public String getActionString(Context appContext) {
		return appContext.getString(R.string.sound_effects);
	}

	@Override
	public Status handleSettingChange(Context appContext, Object data) {
		Status status = Status.FAILURE;

		// Data that is not a setting name gives FAILURE without reading anything.
		if (data instanceof String) {
			String settingName = (String)data;

			try {
				int isEnabled = (Settings.System.getInt(appContext.getContentResolver(), settingName));
				// Only a stored 1 counts as enabled; 0 or any other number reads as disabled.
				mState = ((isEnabled == 1) ? true : false);
				status = Status.SUCCESS;
			} catch (Settings.SettingNotFoundException e) {
				Log.w(TAG, "Setting Not Found");
			}
		}

		return status;
	}
	
	@Override
	public String[] getSettingToObserve() {
		/* Return a list of settings */
		return new String[] { Settings.System.SOUND_EFFECTS_ENABLED };
	}

	@Override
	public Uri getUriForSetting(String settingName) {
		/* Return the Uri for the given setting */
		return Settings.System.getUriFor(settingName);
	}

}
