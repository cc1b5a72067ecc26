package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

/**
 * Show the configuration UI for Ringtone Vibration Action.
 *
 */
public class RingerVibrationActivity extends BinaryDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setItems(getString(R.string.enable), getString(R.string.disable));

        //Each action that uses BinaryDialogActivity should define the following values.
        mActionKey = new RingerVibration().getActionKey();
        mTitle = getString(R.string.toggle_vibration);
        mActionString =  getString(R.string.toggle_vibration);

        // On recreation the dialog is restored from saved state, so it is shown only on first
        // creation.
        if (savedInstanceState == null)
            super.showDialog();
    }

}
