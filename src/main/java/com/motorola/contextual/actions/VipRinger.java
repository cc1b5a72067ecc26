/*
 * Applies a ringer mode, vibrate setting and ring volume taken from intent extras, and records the
 * values that were in effect just before. setState either hands a quick-setting-change intent on
 * to DatabaseUtilityService or writes to AudioManager and saves what it wrote through Persistence.
 * handleSettingChange reads those saved values back to tell whether a broadcast or an observed
 * volume setting shows a different value, and marks "vip_no_revert" when it does. Instance fields
 * carry state between calls, so the getters reflect the last setState or handleSettingChange made
 * on the same instance.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

public class VipRinger implements StatefulActionInterface, Constants {
	/**
	 * These three keys hold what setState last wrote; handleSettingChange compares incoming values
	 * against them.
	 */
	private static final String RINGER_MODE_PREVIOUS_SET_STATE = "vip_ringer_mode_current_state";
	private static final String RINGER_VIBRATE_PREVIOUS_SET_STATE = "vip_ringer_vibrate_current_state";
	private static final String RINGER_VOLUME_PREVIOUS_SET_STATE = "vip_ringer_volume_current_state";
	private static final String TAG = "QA" + VipRinger.class.getSimpleName();

	/**
	 * The mOld fields are read from AudioManager before setState changes anything and feed
	 * getDefaultSetting and getDefaultSettingString; they stay 0 until setState takes its audio
	 * branch.
	 */
	private int mOldRingerMode = 0;
	private int mRingerMode = 0;
	private int mOldRingerVolume = 0;
	private int mOldVibrateSetting = 0;
	private int mVibrateSetting = 0;
    /**
     * getState returns this as is: it is set from the MODE_STRING extra, which is null when
     * absent, or from convertRingerModeToString in handleSettingChange.
     */
    private String mMode = "Normal";
    private String mInternalName;

	public static final String VIP_RINGER_ACTION_KEY = ACTION_KEY_PREFIX + VipRinger.class.getSimpleName();

	@Override
	public boolean setState(Context context, Intent intent) {
		boolean status = true;
		if (intent != null) {
		    String action = intent.getAction();
		    // Quick-setting branch: audio is not touched here; reg_receiver_flag is false when
		    // RESTORE_DEFAULT is set, as in the intent built by getDefaultUri, and true otherwise.
		    if (action != null && action.equals("com.motorola.intent.action.QUICK_SETTING_CHANGE")) {
		        Log.i(TAG,"SETTING_CHANGE_ACTION received. Return");
		        mInternalName = intent.getStringExtra("internal_name");
		        // The caller's intent itself is retargeted and given extra values before it starts
		        // the service.
		        intent.setClass(context, DatabaseUtilityService.class);
		        intent.putExtra("intent_action", action);
		        if (intent.getBooleanExtra("com.motorola.intent.action.RESTORE_DEFAULT", false)) {
	               intent.putExtra("reg_receiver_flag", false);
	               context.startService(intent);
		        } else {
	               intent.putExtra("reg_receiver_flag", true);
	               context.startService(intent);
	            }
		    } else {
		        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		        // The snapshot must come before setRingerMode below, or the defaults would record
		        // the new values instead of the old ones.
		        mOldRingerMode = audioManager.getRingerMode();
                mOldVibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
                mOldRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                Log.i(TAG,"Current Mode/Vib setting " + mOldRingerMode + "," + mOldVibrateSetting);
                mInternalName = intent.getStringExtra("internal_name");
                // With no RINGER_MODE extra, the current mode is set again unchanged.
                mRingerMode = intent.getIntExtra("RINGER_MODE", audioManager.getRingerMode());
                boolean vibStatus = intent.getBooleanExtra("VIB_CHECK_STATUS", false);
                mMode = intent.getStringExtra("MODE_STRING");
                audioManager.setRingerMode(mRingerMode);
                // Volume is applied only in normal mode; in vibrate or silent ringerVol stays 0,
                // and 0 is what gets saved as the volume.
                int ringerVol = 0;
                if (mRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                    ringerVol = intent.getIntExtra("RINGER_VOLUME", audioManager.getStreamVolume(AudioManager.STREAM_RING));
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, ringerVol, 0);
                }
                // VIB_CHECK_STATUS true gives VIBRATE_SETTING_ON, otherwise
                // VIBRATE_SETTING_ONLY_SILENT; the write is skipped when it equals the value read
                // before.
                mVibrateSetting = vibStatus ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_ONLY_SILENT;
                if (mVibrateSetting != mOldVibrateSetting) {
                    audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, mVibrateSetting);
                }
                Log.i(TAG, "Values committed are Mode: " + mRingerMode + " Vibrate: " + mVibrateSetting + " Volume: " + ringerVol);
                // These saved values are the baseline handleSettingChange checks against.
                Persistence.commitValue(context, RINGER_MODE_PREVIOUS_SET_STATE, mRingerMode);
                Persistence.commitValue(context, RINGER_VIBRATE_PREVIOUS_SET_STATE, mVibrateSetting);
                Persistence.commitValue(context, RINGER_VOLUME_PREVIOUS_SET_STATE, ringerVol);
		    }
		}
		else
			status = false;
		// Only a null intent yields false.
		return status;
	}

	@Override
	public String getState(Context context) {
        return mMode;
    }

	@Override
	public String getDefaultUri() {
		// Fed back into setState, this intent takes the quick-setting branch with RESTORE_DEFAULT,
		// so reg_receiver_flag becomes false; internal_name is whatever the last setState read, or
		// null.
		Intent stateOff = new Intent("com.motorola.intent.action.QUICK_SETTING_CHANGE");
		stateOff.putExtra("state", false);
		stateOff.putExtra("com.motorola.intent.extra.ACTION_KEY", VIP_RINGER_ACTION_KEY);
		stateOff.putExtra("com.motorola.intent.action.RESTORE_DEFAULT", true);
		stateOff.putExtra("internal_name", mInternalName);
		return stateOff.toUri(0);
	}

	@Override
	public String getDefaultUri(String defaultSetting) {
		// Not applicable
		return null;
	}

	@Override
	public String getSettingString(Context context) {
		return convertRingerModeToUserString(context, mRingerMode);
	}

	@Override
	public String getDefaultSettingString(Context context) {
		return convertRingerModeToUserString(context, mOldRingerMode);
	}

	/**
	 * Example: mOldRingerMode 2, mOldVibrateSetting 1 and mOldRingerVolume 5 yield "2::1::5".
	 */
	@Override
	public String getDefaultSetting(Context context) {
		// Format: ringerMode::vibrateSetting::ringerVolume
		return new StringBuilder(Integer.toString(mOldRingerMode))
				.append("::").append(Integer.toString(mOldVibrateSetting))
				.append("::").append(Integer.toString(mOldRingerVolume))
				.toString();
	}

	@Override
	public boolean waitForSettingsChangeConfirmation() {
		return false;
	}

	@Override
	public void registerForSettingChanges(Context context) {
		// No implementation
	}

	@Override
	public void deregisterFromSettingChanges(Context context) {
		// No implementation
	}

	/**
	 * Registration is static and keyed by the action key; the instance register and deregister
	 * methods above do nothing.
	 */
	public static void registerForSettingChangesDuringCall(Context context) {
		StatefulActionHelper.registerForSettingChanges(context, VIP_RINGER_ACTION_KEY);
	}

	public static void deregisterFromSettingChangesDuringCall(Context context) {
		StatefulActionHelper.deregisterFromSettingChanges(context, VIP_RINGER_ACTION_KEY);
	}

	@Override
	public Status handleSettingChange(Context context, Object broadCastIntent) {
		// Default expected state is no change
		Status status = StatefulActionInterface.Status.NO_CHANGE;

		// An Intent means a ringer mode or vibrate broadcast; a String means the observed volume
		// setting from getSettingToObserve changed.
		if (broadCastIntent instanceof Intent) {
		    Intent intent = (Intent) broadCastIntent;
            if(intent != null){
                String action = intent.getAction();
                if(action != null){
                    if (action.equals(AudioManager.VIBRATE_SETTING_CHANGED_ACTION)) {
                        mVibrateSetting = intent.getIntExtra(AudioManager.EXTRA_VIBRATE_SETTING, AudioManager.VIBRATE_SETTING_ONLY_SILENT);
                        int prevSetting = Persistence.retrieveIntValue(context, RINGER_VIBRATE_PREVIOUS_SET_STATE);
                        Log.i(TAG, "handleSettingChange vibrate mode new value: " + mVibrateSetting + " old value: " + prevSetting);
                        if (mVibrateSetting != prevSetting) {
                            status = Status.SUCCESS;
                        }
                    } else { // RINGER_MODE_CHANGED
                        mRingerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
                        mMode = convertRingerModeToString(mRingerMode);
                        int prevRingerMode = Persistence.retrieveIntValue(context, RINGER_MODE_PREVIOUS_SET_STATE);
                        Log.i(TAG, "handleSettingChange ringer mode new value: " + mRingerMode + " old value: " + prevRingerMode);
                        if (prevRingerMode != mRingerMode) {
                            status = Status.SUCCESS;
                        }
                    }
                }
            } 
		} else if (broadCastIntent instanceof String) {
		    int prevVoulme = Persistence.retrieveIntValue(context, RINGER_VOLUME_PREVIOUS_SET_STATE);
            // Example: setState saved volume 0 because the mode was vibrate; if the ring volume
            // setting now reads 4, the values differ and the result is SUCCESS.
            int currVolume = Settings.System.getInt(context.getContentResolver(), Settings.System.VOLUME_SETTINGS[AudioManager.STREAM_RING], 0);
            Log.i(TAG, "handleSettingChange volume new value: " + currVolume + " old value: " + prevVoulme);
            if (prevVoulme != currVolume) {
                        status = Status.SUCCESS;
            }
		}

		// Any detected difference saves "vip_no_revert" as true before returning.
		if (status == Status.SUCCESS) {
		    Persistence.commitValue(context, "vip_no_revert", true);
		}

		return status;
	}

	@Override
	public boolean handleTimer(Context context) {
		// Not applicable
		return false;
	}

	@Override
	public String[] getSettingToObserve() {
        // The one observed key is the ring stream volume setting, which reaches
        // handleSettingChange as the String case.
        return new String[] {Settings.System.VOLUME_SETTINGS[AudioManager.STREAM_RING]};
    }

    @Override
    public Uri getUriForSetting(String setting) {
        return Settings.System.getUriFor(setting);
    }
	
	@Override
	public String getActionString(Context context) {
		return context.getString(R.string.Ringer);
	}

	@Override
	public String getActionKey() {
		return VIP_RINGER_ACTION_KEY;
	}

	@Override
	public boolean handlePhoneState(Context context, String state) {
		// Not applicable
		return false;
	}

	@Override
	public String getBroadcastAction() {
		// Both actions are joined into one comma-separated string.
		return AudioManager.RINGER_MODE_CHANGED_ACTION + ","
				+ AudioManager.VIBRATE_SETTING_CHANGED_ACTION;
	}
	
	/**
	 * Any value other than vibrate or silent, including unknown ones, maps to "Normal".
	 */
	public static String convertRingerModeToString(int ringerMode) {
		String ringerModeString = "Normal";		
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			ringerModeString = "Vibrate";
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			ringerModeString = "Silent";
		}

		return ringerModeString;
	}
	
    /**
     * Same mapping as convertRingerModeToString, but returns localized resource strings for
     * display.
     */
    public static String convertRingerModeToUserString(Context context, int ringerMode) {
        String ringerModeString = context.getString(R.string.normal);
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            ringerModeString = context.getString(R.string.vibrate);
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            ringerModeString = context.getString(R.string.silent);
        }

        return ringerModeString;
    }
}
