/*
 * Turns a data saver mode flag on or off, storing it through MotorolaSettingsTable in the row
 * named "data_saver_mode". setState compares the requested state with the stored flag. Only when
 * they differ does it update the row, broadcast the new value as 1 or 0, and mark the setting
 * updated. handleSettingChange decodes that same integer extra back into mState, so both
 * directions share one encoding.
 */
package com.motorola.contextual.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartrules.R;

public class DataSaverMode extends BinarySetting implements StatefulActionInterface, Constants {

    public static final String DATA_SAVER_MODE_CHANGE = "com.motorola.android.datamanager.DATA_SAVER_MODE_CHANGE";

    private static final String TAG = "QA" + DataSaverMode.class.getSimpleName();
    private static final String INTENT_EXTRA_VALUE = "Value";
    private static final String DSM_SETTING_NAME = "data_saver_mode";
    /**
     * Row selector for the table queries, for example name == 'data_saver_mode'.
     */
    private static final String WHERE_DSM_SETTING = "name == '"+DSM_SETTING_NAME + "'";
    private static final String DATA_SAVER_MODE_ACTION_KEY = ACTION_KEY_PREFIX + DataSaverMode.class.getSimpleName();

    DataSaverMode() {
        mActionKey = DATA_SAVER_MODE_ACTION_KEY;
        mBroadcastAction= DATA_SAVER_MODE_CHANGE;
    }

    @Override
    public boolean setState(Context context, Intent intent) {
        // Starts true, so a request that matches the stored flag returns success without writing.
        boolean status = true;
        mState = intent.getBooleanExtra("state", true);
        mOldState = MotorolaSettingsTable.getSetting(context, WHERE_DSM_SETTING);
        if(mOldState != mState) {
            status = MotorolaSettingsTable.updateSettings(context, WHERE_DSM_SETTING, DSM_SETTING_NAME, mState);
            Intent i = new Intent(DATA_SAVER_MODE_CHANGE);
            // Encoded as an int: 1 for on, 0 for off.
            i.putExtra(INTENT_EXTRA_VALUE, mState ? 1 : 0);
            context.sendBroadcast(i);
            // Re-reads the table, so the log shows the stored value rather than the requested one.
            Log.i(TAG, "Data Saver Mode is now = "+
                    (MotorolaSettingsTable.getSetting(context, WHERE_DSM_SETTING) ? "Enabled":"Disabled"));
            mSettingUpdated = true;
        }
        return status;
    }

    @Override
    public String getActionString(Context context) {
        return context.getString(R.string.data_saver_mode);
    }

    @Override
    public StatefulActionInterface.Status handleSettingChange(Context context, Object settingData) {
        Status status = StatefulActionInterface.Status.FAILURE;
        if(settingData instanceof Intent) {
            // Only exactly 1 means on. A missing extra (defaults to 0), or any other number such
            // as 2, gives false.
            mState = (((Intent)settingData).getIntExtra(INTENT_EXTRA_VALUE, 0) == 1) ? true : false;
            status = Status.SUCCESS;
        }
        return status;
    }
}
