/*
 * Dialog activity where the user picks airplane mode On or Off as a rule condition, and which
 * returns a result intent describing a virtual sensor for that choice. onCreate fills the
 * inherited dialog fields, preselects the mode passed back in the CURRENT_MODE extra and shows the
 * dialog on a first launch. The inner rule constructor turns the chosen mode into four airplane
 * broadcast triggers. It takes an initial sensor value from the system setting and packs the
 * generated XML, an edit URI and the sensor expression into the result intent.
 */
package com.motorola.contextual.smartprofile.sensors.airplanesensor;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;

public final class Airplane extends DialogActivity implements AirplaneModeConstants{
	
	private static final String TAG = Airplane.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRuleConstructor = new AirplaneRuleConstructor();
		mItems = new String[] {getString(R.string.on),getString(R.string.off)};
		mDescription = new String[]{getString(R.string.airplane_on_desc), getString(R.string.airplane_off_desc)};
		// Internal mode values run parallel to mItems by index, 0 for ON and 1 for OFF, so the
		// checked position maps a display label to the mode used in the rules.
		mModeDescption = new String[] {ON,OFF};
		mTitle = getResources().getString(R.string.airplane);
		mIcon = R.drawable.ic_dialog_airplane_mode;

		Intent intent = getIntent();
		if (intent != null) {
			String savedMode = intent.getStringExtra("CURRENT_MODE");
			if (savedMode != null) {
				// Any non-null saved value other than the first label selects Off, and a missing
				// extra leaves the inherited default selection untouched.
				mCheckedItem = savedMode.equals(mItems[0])? 0 : 1;
			}
		}

		// The dialog is requested only on a fresh launch, and not again when the activity is
		// recreated from saved state.
		if (savedInstanceState == null)
			super.showDialog();
	}
	/**
	 * Creates the result based on the user selection.
	 */
	private final class AirplaneRuleConstructor extends DialogActivity.RuleConstructor implements AirplaneModeConstants, AirplaneRuleConstants {
		/**
		 * The four triggers cover the boolean and the int forms of the airplane broadcast. For
		 * mode Off, the off-state patterns set p0=true and the on-state patterns set p0=false. For
		 * On the two are swapped, so finalRule2 then ends On;p0=true;end.
		 */
		protected final Intent constructResults() {
			String finalRule1=AIRPLANE_OFF + AIRPLANE_VIRTUAL_SENSOR_STRING + mCurrentMode+
										(mCurrentMode.equals(OFF)?";p0=true;end":";p0=false;end");
			String finalRule2=AIRPLANE_ON + AIRPLANE_VIRTUAL_SENSOR_STRING + mCurrentMode+
										(mCurrentMode.equals(OFF)?";p0=false;end":";p0=true;end");
			String finalRule3=AIRPLANE_OFF_W + AIRPLANE_VIRTUAL_SENSOR_STRING + mCurrentMode+
										(mCurrentMode.equals(OFF)?";p0=true;end":";p0=false;end");
			String finalRule4=AIRPLANE_ON_W + AIRPLANE_VIRTUAL_SENSOR_STRING + mCurrentMode+
										(mCurrentMode.equals(OFF)?";p0=false;end":";p0=true;end");
			String[] triggersList = {finalRule1, finalRule2, finalRule3, finalRule4};
			String[] validValues = {"true", "false"};
			String currentPreSate ;
	    	// The initial value is {true} only when the current setting, read with default 0,
	    	// already matches the chosen mode: the setting is on and the mode is On, or the
	    	// setting is off and the mode is Off.
	    	if(Settings.System.getInt(getApplicationContext().getContentResolver(), 
	        		Settings.System.AIRPLANE_MODE_ON, 0) != 0){
				currentPreSate = mCurrentMode.equals(ON)?"{true}":"{false}";
				Log.i(TAG,String.format(" AM On "));
			}else{
				currentPreSate = mCurrentMode.equals(OFF)?"{true}":"{false}";
				Log.i(TAG,String.format(" AM Off "));
			}
			String xmlString = Util.generateDvsXmlString(mCurrentMode,AIRPLANE_VIRTUAL_SENSOR_STRING, AIRPLANE_DESCRIPTION,
					triggersList,currentPreSate, validValues, "persistenceValue =\"persist_reboot\" ");
			
			// Finally create a result and return
			// result : (#sensor;name=com.motorola.contextual.AP<mode>;p0=true;end)
			Intent result = new Intent();
			result.putExtra("com.motorola.rulescomposer.EventName", mName);
			result.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);
			StringBuilder uriToFire = new StringBuilder();
			// The mode appended here comes back as the CURRENT_MODE extra when editing reopens
			// this activity.
			uriToFire.append(AIRPLANE_URI_TO_FIRE_STRING).append(mCurrentModeUI).append(";end");
			result.putExtra("com.motorola.rulescomposer.EditUri", uriToFire.toString());
			result.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);
			Log.i(TAG," Final XML String : "+ xmlString);
			result.putExtra("VSENSOR", xmlString);
			StringBuilder extraTextBuilder = new StringBuilder();
			// The expression always names the sensor for the chosen mode with p0=true.
			extraTextBuilder.append("(#sensor;name=").append(AIRPLANE_VIRTUAL_SENSOR_STRING).append(mCurrentMode).append(";p0=true;end)");
			result.putExtra("android.intent.extra.TEXT",extraTextBuilder.toString());
			return result;
		}
	}
}
