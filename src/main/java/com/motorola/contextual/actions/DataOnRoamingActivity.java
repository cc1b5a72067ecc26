package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

/** Activity to set the data roaming state. */
public class DataOnRoamingActivity extends BinaryDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setItems(getString(R.string.enable), getString(R.string.disable));
        mTitle = getString(R.string.data_roaming);
        // The key comes from a fresh DataOnRoaming instance so it always matches the key the
        // action uses.
        mActionKey = new DataOnRoaming().getActionKey();
        mActionString = getString(R.string.data_roaming);
        // Show the dialog only if recreating from scratch
        if (savedInstanceState == null) {
            super.showDialog();
        }
    }
}
