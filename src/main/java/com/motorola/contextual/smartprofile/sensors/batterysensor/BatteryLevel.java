/*
 * Dialog activity where the user picks a battery level threshold as a rule condition, and which
 * returns a result intent describing a virtual sensor for it. onCreate fills the inherited dialog
 * fields with parallel label and value arrays, preselects the value passed back in the
 * BATTERY_LEVEL extra and shows the dialog. The inner rule constructor turns the chosen threshold
 * into two battery change triggers. It packs their XML, an edit URI and the sensor expression into
 * the result intent.
 */
package com.motorola.contextual.smartprofile.sensors.batterysensor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.db.DbSyntax;

public final class BatteryLevel extends DialogActivity implements 
			BatteryLevels, BatteryLevelRuleConstants,DbSyntax {
	
	private static final String TAG = BatteryLevel.class.getSimpleName();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        final String[] batteryLevelUIItems = {"< " + getString(R.string.battery_at_50),"< " + getString(R.string.battery_at_35),"< " + getString(R.string.battery_at_25),"< " + getString(R.string.battery_at_10)};
    	// Internal threshold values run parallel to the labels above by index, so the checked
    	// position maps to the value used in the rules.
    	final String[] batteryLevelItems = { BATTERY_LEVEL_50, BATTERY_LEVEL_35, BATTERY_LEVEL_25, BATTERY_LEVEL_10};

    	mRuleConstructor = new BatteryLevelRuleConstructor();
		mItems = batteryLevelUIItems;
		mModeDescption = batteryLevelItems;
		// Each description is a copy of its label, one per item.
		mDescription = new String[batteryLevelUIItems.length];
		
		for (int i = 0; i < batteryLevelUIItems.length; i++) {
			mDescription[i] = batteryLevelUIItems[i];
		}
		mTitle = getResources().getString(R.string.battery_level);
		mIcon = R.drawable.ic_dialog_battery_level;
		
		Log.i(TAG, "Launched Battery Level Activity");
		Intent intent = getIntent();
		if (intent != null) {
			// The extra holds a raw value such as 35, which is matched against the values rather
			// than the labels; no match leaves the default selection unchanged.
			String savedMode = intent.getStringExtra(BATTERY_LEVEL);
			if (savedMode != null) {
				for(int i=0; i < batteryLevelUIItems.length; i++) {
					if (savedMode.equals(mModeDescption[i])) {
						mCheckedItem = i;
						break;
					}
				}
			}
		}

		if (savedInstanceState == null) {
			super.showDialog();
		}
	}
	/**
	 * Creates the result based on the user selection.
	 */
	private final class BatteryLevelRuleConstructor extends DialogActivity.RuleConstructor implements BatteryLevelRuleConstants {
		/**
		 * Both triggers capture the level from a BATTERY_CHANGED broadcast and compare it with the
		 * threshold, using comparison signs written as XML entities because they end up in the
		 * generated XML. For mCurrentMode 35, finalRule1 tests level &lt; 35 and sets the
		 * batterylevel35 sensor's p0 to true. finalRule2 tests &gt;= 35 and sets p0 to false, so
		 * p0 follows whether the level is below 35.
		 */
		protected final Intent constructResults() {
			String finalRule1=BATTERY_SENSOR_START_STRING + BATTERY_SENSOR_CONDITION3_1 + mCurrentMode + 
					BATTERY_SENSOR_CONDITION_END2 + BATTERY_SENSOR_TRIGGERS_STRING + BATTERY_LEVEL_VIRTUAL_SENSOR_STRING+mCurrentMode + ";p0=true;end";
			String finalRule2=BATTERY_SENSOR_START_STRING + BATTERY_SENSOR_CONDITION3_2 + mCurrentMode + 
					BATTERY_SENSOR_CONDITION_END2 + BATTERY_SENSOR_TRIGGERS_STRING + BATTERY_LEVEL_VIRTUAL_SENSOR_STRING+mCurrentMode + ";p0=false;end";
			
			String[] tirggersList = {finalRule1, finalRule2};
			
			String[] validValues = {"true", "false"};
			// The initial state is fixed at {false} instead of being read from the battery, and
			// the sensor uses the persist_forever value.
			String xmlString = Util.generateDvsXmlString(mCurrentMode,BATTERY_LEVEL_VIRTUAL_SENSOR_STRING, 
					BATTERY_LEVEL_DESCRIPTION,
					tirggersList,"{false}", validValues, "persistenceValue =\"persist_forever\" ");
			Log.i(TAG," Final XML String : "+ xmlString);
			
			// Finally create a result and return
			// result : (#sensor;name=com.motorola.contextual.batterylevel<level>;p0=true;end)
			Intent result = new Intent();
			result.putExtra("com.motorola.rulescomposer.EventName", mName);
			result.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);
			StringBuilder uriToFire = new StringBuilder();
			// The threshold appended here comes back as the BATTERY_LEVEL extra when editing
			// reopens this activity.
			uriToFire.append(BATTERY_URI_TO_FIRE_STRING).append(mCurrentMode).append(";end");
			result.putExtra("com.motorola.rulescomposer.EditUri", uriToFire.toString());
			result.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);
			StringBuilder extraTextBuilder = new StringBuilder();
			extraTextBuilder.append("(#sensor;name=").append(BATTERY_LEVEL_VIRTUAL_SENSOR_STRING).append(mCurrentMode).append(";p0=true;end)");
			result.putExtra(Intent.EXTRA_TEXT,extraTextBuilder.toString());
			result.putExtra("VSENSOR", xmlString);
			return result;
		}
	}
}
