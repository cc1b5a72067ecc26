package com.motorola.contextual.smartprofile.sensors.headsetsensor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;

/**
 * Dialog that lets the user pick a headset state for a rule.
 */
public final class HeadSet extends DialogActivity
						   implements HeadsetModeConstants {
	
	/**
	 * String for logging by the HeadSet class.
	 */
	private static final String TAG = HeadSet.class.getSimpleName();

	/**
	 * @param : The saved instance state to handle rotation
	 * Initialize rule constructor, items, modeDescription and description
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRuleConstructor = new HeadSetRuleConstructor();
		mItems = new String[]{
						getString(R.string.Connected),
						getString(R.string.NotConnected)};
		mDescription = new String[]{
						getString(R.string.Connected),
						getString(R.string.NotConnected)};
		mModeDescption = new String[]{CONNECTED, NOT_CONNECTED};
		mTitle = getResources().getString(R.string.headset);
		mIcon = R.drawable.ic_dialog_headset;

		// lets check for what headset state is set
		// mCheckedItem marks that state as selected
		final Intent cIntent = getIntent();
		if (cIntent != null) {
			final String currentMode = cIntent.getStringExtra("CURRENT_MODE");
			if(currentMode != null) {
				// Matches stored mode strings first, which do not depend on the device language.
				if(currentMode.equals(mModeDescption[0])) {
					mCheckedItem = 0;
				} else if (currentMode.equals(mModeDescption[1])) {
					mCheckedItem = 1;
				}
				// Falls back to the displayed labels, so a stored value equal to a label still
				// gets preselected.
				if(mCheckedItem == -1) {
					if(currentMode.equals(mItems[0])) {
						mCheckedItem = 0;
					} else if (currentMode.equals(mItems[1])) {
						mCheckedItem = 1;
					}
				}
			}
		}
		// The dialog is shown only on a fresh start, so rotation does not open a second one.
		if (savedInstanceState == null) {
			super.showDialog();
		}
	}

	/**
	 * This class handles
	 * 1) Intent rule construction
	 * 2) Generates XML given a mode
	 * 3) Builds the edit uri for the current headset selection
	 *
	 * @see Util
	 *
	 */
	private final class HeadSetRuleConstructor
	extends RuleConstructor
	implements HeadsetRuleConstants,
				HeadsetModeConstants {

		/**
		 * Default private constructor
		 */
		private HeadSetRuleConstructor() {
		}

		/**
		 * overridden method which does following : 
		 * 1) Get the current selected option 
		 * 2) Generates xmlstring
		 * 3) Fill all the required intent extras
		 * @see Util#generateDvsXmlString(String, String, String, String[], String, String [], String)
		 */
		@Override
		protected final Intent constructResults(){
			// The unplug rule (state=0) drives the sensor to true only when the rule is for
			// NotConnected; for Connected it drives it false.
			StringBuilder tmpUri = new StringBuilder();
			tmpUri.append(HEADSET_NOT_CONNECTED)
				.append(HEADSET_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode);
			if(mCurrentMode.equals("NotConnected")) {
				tmpUri.append(";p0=true;end");
			} else {
				tmpUri.append(";p0=false;end");
			}
			final String tmpFireRule = tmpUri.toString();

			tmpUri = new StringBuilder();
			tmpUri.append(HEADSET_CONNECTED)
				.append(HEADSET_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode);
			
			// The plug rule (state=1) is the mirror: true only for Connected, so the sensor value
			// always equals "headset is in the chosen state".
			if(mCurrentMode.equals("Connected")) {
				tmpUri.append(";p0=true;end");
			} else {
				tmpUri.append(";p0=false;end");
			}
			final String tmpMonitorRule = tmpUri.toString();

			final String[] rules = {tmpFireRule, tmpMonitorRule };
			final String []possibleValues = {"true" , "false" };
			String initialValue = "{false}";
			// No plug event may arrive before the first check, so a NotConnected rule starts true,
			// assuming no headset is present; Connected starts false.
			if(mCurrentMode.equals("NotConnected")) {
				initialValue = "{true}";
			}
			final String xmlString = Util.generateDvsXmlString(  mCurrentMode,
					HEADSET_VIRTUAL_SENSOR_STRING,
					"Headset",
					rules,
					initialValue ,
					possibleValues,
					"persistenceValue =\"persist_reboot\" ");

			final Intent intent =  new Intent();

			// Event Name  is sent back
			intent.putExtra("com.motorola.rulescomposer.EventName", mName);

			// Event Description
			intent.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);

			// The edit uri
			tmpUri = new StringBuilder();
			tmpUri.append("#Intent;")
			.append("action=android.intent.action.EDIT;")
			.append("component=");
			tmpUri.append("com.motorola.contextual.smartrules/");
			tmpUri.append("com.motorola.contextual.smartprofile.sensors.headsetsensor.HeadSet");
			tmpUri.append(";")
			.append("S.CURRENT_MODE=" + mCurrentMode)
			.append(";end");
			final String editUri = tmpUri.toString();

			intent.putExtra("com.motorola.rulescomposer.EditUri", editUri);

			// Event Target State
			intent.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);

			// Set the Extra
			intent.putExtra("VSENSOR", xmlString);

			Log.i(TAG, " Final XML String : " + xmlString);

			// Sensor value string for the rule
			tmpUri = new StringBuilder();
			// The name must equal HEADSET_VIRTUAL_SENSOR_STRING + mCurrentMode, the same name the
			// rules above write to.
			tmpUri.append("(#sensor;name=")
				.append(HEADSET_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode)
				.append(";p0=true;end)");
			final String headsetString = tmpUri.toString();

			intent.putExtra("android.intent.extra.TEXT", headsetString);

			return intent;
		}

	}

}
