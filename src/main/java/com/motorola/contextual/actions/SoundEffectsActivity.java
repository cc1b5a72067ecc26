/*
 * Shows an enable/disable choice dialog for the sound-effects action, using the same action key as
 * SoundEffects.
 */
package com.motorola.contextual.actions;

import android.os.Bundle;

import com.motorola.contextual.smartrules.R;

public class SoundEffectsActivity extends BinaryDialogActivity {
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		/* Initialize the action and settings strings */
		setItems(getString(R.string.enable), getString(R.string.disable));
		mActionKey = new SoundEffects().getActionKey();
		mTitle = getString(R.string.sound_effects);
		mActionString = getString(R.string.sound_effects);
		// The dialog is only opened on first creation, not when the activity is restored from a
		// saved state.
		if(b == null)
			super.showDialog();
	}
}
