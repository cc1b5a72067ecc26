package com.motorola.contextual.smartprofile.sensors.docksensor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.contextual.smartprofile.Constants;
import com.motorola.contextual.smartprofile.DialogActivity;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;

/**
 * Dialog that lets the user pick a dock mode for a rule.
 */
public final class Dock extends DialogActivity
					   implements DockModeConstants,
					   			  DockRuleConstants,
					   			  Constants {
	
	/**
     * String for logging by the Dock class.
     */
    private static final String TAG = Dock.class.getSimpleName();
    
    /**
	 * @param : The saved instance state to handle rotation
	 * Initialize rule constructor, items, modeDescription and description
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG," onCreate");
		
		final String supportedDockLevelDesc[] = {
									    	getString(R.string.any),
									    	getString(R.string.desk),
									    	getString(R.string.hd),
									    	getString(R.string.car),
									    	getString(R.string.mobile)};

		// Order must match supportedDockLevelDesc, since a list index picks both the label shown
		// and the mode string stored.
		final String supportedDockLevels[] = { DOCK_ANY,
											DOCK_DESK,
											DOCK_HD,
											DOCK_CAR,
											DOCK_MOBILE
										  };

		mRuleConstructor = new DockRuleConstructor();
		mItems = supportedDockLevelDesc;
		mModeDescption =  supportedDockLevels;
		mDescription = supportedDockLevelDesc;
		mTitle = getString(R.string.dock);
		mIcon = R.drawable.ic_dialog_dock;
		// lets check for what dock level is set
		// mCheckedItem marks that dock level as selected
		final Intent cIntent = getIntent();
		// A missing or unknown CURRENT_MODE leaves mCheckedItem unchanged, so no item is
		// preselected by this code.
		if (cIntent!= null) {
			final String currentMode = cIntent.getStringExtra("CURRENT_MODE");
			for(int i = 0; i < mItems.length; i++) {
				if(currentMode != null && currentMode.equals(mModeDescption[i])) {
					mCheckedItem = i;
					break;
				}
			}
		}
		// The dialog is shown only on a fresh start; after rotation the saved state restores it,
		// and showing it again would stack a second copy.
		if (savedInstanceState == null) {
			super.showDialog();
		}
	}

	/**
	 * This class handles
	 * 1) Intent rule construction
	 * 2) Generates XML given a mode
	 * 3) Builds the edit uri for the current dock level
	 *
	 * @see Util
	 *
	 */
	private final class DockRuleConstructor
	extends RuleConstructor
	implements DockModeConstants,
	DockRuleConstants {

		/**
		 * Default private constructor
		 */
		private DockRuleConstructor() {
		}

		/**
		 * The intent data derived from the UX element results from one of:
		 * 1) Create
		 * 2) Edit
		 *
		 * @return the constructed intent
		 */
		@Override
		protected final Intent constructResults(){

			// Built first so the same XML goes into the VSENSOR extra; mCurrentMode must be set or
			// this throws a NullPointerException.
			final String xmlString = generateXmlString();
			Log.i(TAG, "constructResults xmlString = " + xmlString);
			StringBuilder uriString = new StringBuilder();
			final Intent intent =  new Intent();

			// Event Name  is sent back
			intent.putExtra("com.motorola.rulescomposer.EventName", mName);

			// Event Description
			intent.putExtra("com.motorola.rulescomposer.EventDescription", mDescription);

			// The edit uri
			uriString.append("#Intent;")
			.append("action=android.intent.action.EDIT;")
			.append("component=");
			// The edit uri reopens this activity with S.CURRENT_MODE, which onCreate reads back to
			// preselect the saved mode.
			uriString.append("com.motorola.contextual.smartrules/");
			uriString.append("com.motorola.contextual.smartprofile.sensors.docksensor.Dock");
			uriString.append(";")
			.append("S.CURRENT_MODE=" + mCurrentMode)
			.append(";end");
			final String editUri = uriString.toString();
			intent.putExtra("com.motorola.rulescomposer.EditUri", editUri);

			// Event Target State
			intent.putExtra("com.motorola.rulescomposer.EventTargetState", mCurrentMode);

			// Set the Extra
			intent.putExtra("VSENSOR", xmlString);

			// The rule text names the virtual sensor by prefix plus mode, e.g.
			// DOCK_VIRTUAL_SENSOR_STRING + "CarDock", and must match the name used in the XML.
			uriString = new StringBuilder();
			uriString.append("(#sensor;name=")
				.append(DOCK_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode)
				.append(";p0=true;end)");
			final String dockUriString = uriString.toString();
			intent.putExtra("android.intent.extra.TEXT", dockUriString);
			return intent;
		}


		/**
		 * Generate XML
		 *
		 * @return XML string describing the various states this dock sensor can have
		 */
		String generateXmlStringForAnyDock() {

			// Any dock listens to both the android and the motorola dock event, so four rules are
			// written: a true and a false rule for each event.
			final StringBuilder xmlString = new StringBuilder();
			xmlString
			.append("<VSENSOR>")
			.append("<VirtualSensor name =\"").append(DOCK_VIRTUAL_SENSOR_STRING).append(mCurrentMode)
			.append("\"").append(" ")
			.append("persistenceSensor =\"").append("persist_forever").append("\"").append(" ")
			.append("persistenceValue =\"").append("persist_reboot").append("\"").append(" ")
			.append("vendor =\"").append("Motorola").append("\"").append(" ")
			.append("version =\"").append("1").append("\"").append(" ")
			.append("description =\"").append(DOCK_DESCRIPTION).append("\"")
			.append("  >")
			.append("<initialValue value=\"").append("{false}")
			.append("\"").append("/>")
			.append("<permissions ")
			.append("clean=\"")
			.append("true")
			.append("\"").append(">")
			.append("<perm name=\"").append("com.motorola.contextual.permission.ACCESS_DESTROY_SMARTRULES_SENSORS").append("\"")
			.append("/>")
			.append("</permissions>")
			.append("<possibleValues0> ")
			.append("<value>").append("true").append("</value>")
			.append("<value>").append("false").append("</value>")
			.append("</possibleValues0>")
			.append("<mechanism value=\"").append("rules").append("\"").append("/>")
			.append("<ruleset>");

			// 1st rule
			xmlString
			.append("<rule>")
			.append(ANY_DOCK_ANDROID_INTENT_TRIGGERS)
			.append(DOCK_VIRTUAL_SENSOR_STRING)
			.append(mCurrentMode)
			.append(";p0=true;end")
			.append("</rule>");

			// 2nd rule
			xmlString
			.append("<rule>")
			.append(ANDROID_INTENT_RULE_FALSE)
			.append(RULE_END_TRIGGERS)
			.append(DOCK_VIRTUAL_SENSOR_STRING)
			.append(mCurrentMode)
			.append(";p0=false;end")
			.append("</rule>");

			// 3rd rule
			xmlString
			.append("<rule>")
			.append(ANY_DOCK_MOTOROLA_INTENT_TRIGGERS)
			.append(DOCK_VIRTUAL_SENSOR_STRING)
			.append(mCurrentMode)
			.append(";p0=true;end")
			.append("</rule>");

			// 4th rule
			xmlString
			.append("<rule>")
			.append(MOTOROLA_INTENT_RULE_FALSE)
			.append(RULE_END_TRIGGERS)
			.append(DOCK_VIRTUAL_SENSOR_STRING)
			.append(mCurrentMode)
			.append(";p0=false;end")
			.append("</rule>");

			xmlString
			.append("</ruleset>")
			.append("</VirtualSensor>")
			.append("</VSENSOR>");

			return xmlString.toString();
		}
		/**
		 * Generate XML
		 *
		 * @return XML string describing the various states this dock sensor can have
		 */
		String generateXmlString(){

			String xmlString = "";
			// Any dock cannot use one fixed DOCK_STATE value, so it gets its own XML whose
			// triggers fire on any state above zero.
			if(mCurrentMode.equals(DOCK_ANY)) {
				xmlString = generateXmlStringForAnyDock();
			} else {
				String intentRuleTrue =  ANDROID_INTENT_RULE_TRUE;
				String intentRuleFalse =  ANDROID_INTENT_RULE_FALSE;

				// Car and desk docks use the android dock event, the others the motorola one
				if((!mCurrentMode.equals(DOCK_CAR) && !mCurrentMode.equals(DOCK_DESK) )){
					// Only car and desk use the android event; HD and mobile go through the
					// motorola event with their own extra values.
					intentRuleTrue =  MOTOROLA_INTENT_RULE_TRUE;
					intentRuleFalse =  MOTOROLA_INTENT_RULE_FALSE;
				}


				StringBuilder value = new StringBuilder();
				// The extra is appended right after "DOCK_STATE=", e.g. car gives
				// "...DOCK_STATE=2" followed by RULE_END_TRIGGERS.
				final int dockExtra = getDockExtraFromMode(mCurrentMode);
				value
				.append(intentRuleTrue)
				.append(dockExtra)
				.append(RULE_END_TRIGGERS)
				.append(DOCK_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode)
				.append(";p0=true;end");
				final String ruleTrue = value.toString();

				value = new StringBuilder();
				// The false rule needs no mode extra, since its constant already matches
				// DOCK_STATE=0, the undocked state.
				value
				.append(intentRuleFalse)
				.append(RULE_END_TRIGGERS)
				.append(DOCK_VIRTUAL_SENSOR_STRING)
				.append(mCurrentMode)
				.append(";p0=false;end");
				final String ruleFalse = value.toString();
				final String[] rules = {ruleTrue, ruleFalse};
				final String[] possibleValues = {"true", "false"};
				final String initialValue = "{false}";
				xmlString = Util.generateDvsXmlString(mCurrentMode,
						DOCK_VIRTUAL_SENSOR_STRING,
						"Dock",
						rules,
						initialValue,
						possibleValues,
						"persistenceValue =\"persist_reboot\" ");
			}
			return xmlString;
		}

		/**
		 * Get the dock extra for the current dock mode
		 *
		 * @param dockMode The dock type
		 *
		 * @return The dock extra in an integer format
		 */
		private int getDockExtraFromMode(final String dockMode) {
			// The parameter is not read; the mode is taken from mCurrentMode. A mode outside these
			// four yields DOCK_EXTRA_NONE (0), the same value the false rule matches.
			int dockExtra = DOCK_EXTRA_NONE;
			if(mCurrentMode.equals(DOCK_DESK)) {
				dockExtra = DOCK_EXTRA_DESK;
			} else if(mCurrentMode.equals(DOCK_CAR)) {
				dockExtra = DOCK_EXTRA_CAR;
			} else if(mCurrentMode.equals(DOCK_MOBILE)) {
				dockExtra = DOCK_EXTRA_MOBILE;
			} else if(mCurrentMode.equals(DOCK_HD)) {
				dockExtra = DOCK_EXTRA_HD;
			}
			return dockExtra;
		}
	}
}
