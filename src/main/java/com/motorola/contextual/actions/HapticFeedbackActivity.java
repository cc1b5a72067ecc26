/*
 * Sets up the shared two-choice dialog for haptic feedback, with Enable and Disable items,
 * HapticFeedback's action key and its title. The dialog is shown only on a fresh start, not after
 * recreation from saved state.
 */
package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

public class HapticFeedbackActivity extends BinaryDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setItems(getString(R.string.enable), getString(R.string.disable));
        mActionKey = new HapticFeedback().getActionKey();
        mTitle = getString(R.string.haptic_feedback);
        mActionString = getString(R.string.haptic_feedback);

        if (savedInstanceState == null) {
            super.showDialog();
        }
    }
}
