package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

/**
 * Stateful action that turns ringer vibration on or off.
 * 
 */
public class RingerVibration extends BinarySetting implements StatefulActionInterface, Constants {

    private static final String TAG = "QA" + RingerVibration.class.getSimpleName();
    
    /**
     * Key is the shared prefix plus the simple class name, so renaming the class changes the
     * stored key.
     */
    private static final String VIBRATION_ACTION_KEY = ACTION_KEY_PREFIX + RingerVibration.class.getSimpleName();

    RingerVibration() {
        mActionKey = VIBRATION_ACTION_KEY;
        // Changes to the vibrate setting arrive as this broadcast, which is then handled by
        // handleSettingChange.
        mBroadcastAction = AudioManager.VIBRATE_SETTING_CHANGED_ACTION;
    }

    /**
     * Sets the state of ringer vibration to On/Off depending on parameters
     * passed in the input intent.
     * 
     * @param context
     * @param intent A broadcastintent with "state" parameter set to desired state
     * @return true
     * @see com.motorola.contextual.actions.BinarySetting#setState(android.content
     *      .Context, android.content.Intent)
     */
    @Override
    public boolean setState(Context context, Intent intent) {

        // A missing "state" extra turns vibration on.
        mState = intent.getBooleanExtra("state", true);

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only VIBRATE_SETTING_ON counts as enabled; any other ringer vibrate value is read as
        // off.
        mOldState = (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) ? true : false;

        /* Setting the STATE of the vibration only if there is an update required */
        if (mState != mOldState) {
            // Writes only when the requested state differs, so an unchanged setting raises no
            // change broadcast.
            mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    (mState) ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);

            // Stays true once set; this method never clears it when the state already matches.
            mSettingUpdated = true;
        }
        
        Log.i(TAG, "Ringtone Vibration is now = " + ((mState) ? "Enabled" : "Disabled"));
        // Always reports success, even when no change was needed.
        return true;
    }

    /**
     * @return Descriptive label to be used on the list item.
     */
    @Override
    public String getActionString(Context context) {
        return context.getString(R.string.toggle_vibration);
    }

    /**
     * Handle the incoming broadcast intent with valid state of the Stateful
     * Action.
     * 
     * @param context
     * @param intent
     * @return Status SUCCESS after reading the current state
     */
    @Override
    public Status handleSettingChange(Context context, Object intent) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Re-reads the live setting instead of trusting the broadcast, which is ignored.
        mState = (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON) ? true
                : false;
        return Status.SUCCESS;
    }

}
