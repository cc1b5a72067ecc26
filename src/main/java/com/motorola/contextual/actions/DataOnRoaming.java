/*
 * Turns the system data-roaming secure setting on or off on request, and records the resulting
 * state. setState reads the requested state, compares it with the stored setting, and writes and
 * broadcasts only when they differ. handleSettingChange copies the value from a change broadcast
 * into the same inherited mState field, so whichever call runs last decides the recorded state.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

public class DataOnRoaming extends BinarySetting implements StatefulActionInterface, Constants {

    public static final String ROAMING_DATA_CHANGE = "com.motorola.blur.datamanager.app.ACTION_CHANGE_DATA_ROAMING";

    private static final String TAG = "QA" + DataOnRoaming.class.getSimpleName();
    private static final String ROAMING_DATA_VALUE = "com.motorola.blur.datamanager.app.Value";
    private static final String ROAMING_DATA_ACTION_KEY = ACTION_KEY_PREFIX + DataOnRoaming.class.getSimpleName();

    DataOnRoaming() {
        mActionKey = ROAMING_DATA_ACTION_KEY;
        mBroadcastAction= ROAMING_DATA_CHANGE;
    }

    @Override
    public boolean setState(Context context, Intent intent) {
        boolean status = false;
        // A missing "state" extra defaults to true, which means enable roaming.
        mState = intent.getBooleanExtra("state",true);

        try {
            // Only a stored 1 reads as enabled; 0 or any other number reads as disabled. If the
            // setting is absent, the catch below runs and status stays false.
            mOldState = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) == 1);
            if(mOldState != mState) {
                status = Settings.Secure.putInt(context.getContentResolver(),
                                                Settings.Secure.DATA_ROAMING,
                                                mState ? 1 : 0);

                Intent changeIntent = new Intent(ROAMING_DATA_CHANGE);
                // The new state goes out as a boolean under the same key that handleSettingChange
                // reads.
                changeIntent.putExtra(ROAMING_DATA_VALUE, mState);
                context.sendBroadcast(changeIntent);
                mSettingUpdated = true;
            } else {
                // Already in the requested state, so there is nothing to write and the call still
                // counts as success.
                status = true;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Security Exception while writing Setting DATA_ROAMING");
        } catch(Settings.SettingNotFoundException snfe) {
            Log.w(TAG, "DATA_ROAMING setting not found!");
        }
        // Logs the requested state even when the write above failed.
        Log.i(TAG,"Data on Roaming " + (mState ? "Enabled" :"Disabled"));
        return status;
    }

   @Override
    public String getActionString(Context context) {
        return context.getString(R.string.data_roaming);
    }

    @Override
    public StatefulActionInterface.Status handleSettingChange(Context context, Object settingData) {
        Status status = StatefulActionInterface.Status.FAILURE;

        if(settingData instanceof Intent) {
            // A broadcast without the value extra is recorded as enabled.
            mState = ((Intent)settingData).getBooleanExtra(ROAMING_DATA_VALUE, true);
            status = Status.SUCCESS;
        }
        return status;
    }
}
