/*
 * Sets up the shared two-choice dialog for the screen rotation action, taking its action key from
 * a ScreenRotation instance.
 */
package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

public class ScreenRotationActivity extends BinaryDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setItems(getString(R.string.enable), getString(R.string.disable));
		mActionKey = new ScreenRotation().getActionKey();
		mTitle = getString(R.string.screen_rotation);
		mActionString = getString(R.string.screen_rotation);

		// Skipped when restoring saved state, so no second dialog appears.
		if (savedInstanceState == null) {
			super.showDialog();
		}
	}
}
