/*
 * Shows an enable/disable dialog for data saver mode. It takes its action key from a new
 * DataSaverMode so both share one key, and it opens the dialog only when the activity is not being
 * restored.
 */
package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

public class DataSaverModeActivity extends BinaryDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setItems(getString(R.string.enable), getString(R.string.disable));
        mTitle = getString(R.string.data_saver_mode);
        mActionKey = new DataSaverMode().getActionKey();
        mActionString = getString(R.string.data_saver_mode);

        if (savedInstanceState == null) {
            super.showDialog();
        }
    }

}
