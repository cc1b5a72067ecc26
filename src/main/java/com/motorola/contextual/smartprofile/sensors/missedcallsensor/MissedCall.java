/*
 * Lets the user build a missed-call trigger for either any caller or a chosen set of contacts or
 * numbers, together with a required count of missed calls taken from the spinner. onCreate wires
 * the views, and handleIncomingIntent restores an earlier choice from the CURRENT_MODE extra. Save
 * starts a FormatNumber thread that fills the parallel name and number lists. sendResults then
 * turns each entry into virtual-sensor rules, XML, a description and an edit URI, and returns them
 * as the activity result before finishing. The edit URI carries CURRENT_MODE in the same form that
 * handleIncomingIntent parses, so reopening the rule restores this screen.
 */
package com.motorola.contextual.smartprofile.sensors.missedcallsensor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.motorola.contextual.address.AddressingLayout;
import com.motorola.contextual.smartprofile.Constants;
import com.motorola.contextual.smartprofile.util.Util;
import com.motorola.contextual.smartrules.R;
import com.motorola.contextual.smartrules.fragment.EditFragment;

import java.util.ArrayList;

public final class MissedCall extends Activity
implements Constants, OnClickListener, MissedCallRuleConstants {

	private static final String TAG = MissedCall.class.getSimpleName();

	private LinearLayout mAddressWidget;
	private AddressingLayout mWidget;
	/**
	 * Parallel lists: entry i of mNameArray is the display name for entry i of mNumberArray, and a
	 * single ".*" in both stands for any caller. They are filled on the UI thread when a rule is
	 * edited and refilled on the FormatNumber thread when saving.
	 */
	private ArrayList<String> mNumberArray = new ArrayList<String>();
	private ArrayList<String> mNameArray = new ArrayList<String>();

	private RadioButton mAllCallsBtn;
	private RadioButton mSelectedNosBtn;
	private RelativeLayout mAllCallsLayout;
	private RelativeLayout mSelectedNumbersLayout;
	private Spinner mSpinner;
	/**
	 * Required number of missed calls, kept as a decimal string because it is concatenated into
	 * sensor names and the edit URI; spinner position p maps to p + 1.
	 */
	private String mFrequency = "1";
	/**
	 * Set when save is pressed so that a second tap cannot start another FormatNumber thread;
	 * setupSaveBtn clears it again only when it rejects the input.
	 */
	private boolean isFinishing = false;
	/**
	 * True from onSaveInstanceState or onDestroy until the next onResume. While it is set,
	 * setupActionBarItemsVisibility skips its fragment transaction, because committing after state
	 * is saved throws IllegalStateException.
	 */
	private boolean mDisableActionBar = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.missedcall);

		mSpinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.frequency_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new FrequencyOnItemSelectedListener());
		// Position 2 corresponds to a frequency of 3; handleIncomingIntent may overwrite this
		// selection when an existing rule is edited.
		mSpinner.setSelection(2);

		ViewStub stub = (ViewStub)findViewById(R.id.recipients_editor_smartprofile_stub);
		// The recipient editor is either inflated from a stub or already in the layout; both paths
		// leave mWidget pointing at the view with the same id.
		if (stub != null)
			mWidget = (AddressingLayout)stub.inflate().findViewById(R.id.recipients_editor_smartprofile);
		else
			mWidget = (AddressingLayout)findViewById(R.id.recipients_editor_smartprofile);
		mWidget.clearContent();
		mWidget.setHint(getString(R.string.touch_to_add_numbers));


		mAddressWidget = (LinearLayout)findViewById(R.id.address_widget_lo);
		// The address widget stays hidden until the selected-numbers option is chosen, either here
		// through a click or by handleIncomingIntent.
		mAddressWidget.setVisibility(View.GONE);
		mAllCallsBtn = (RadioButton)findViewById(R.id.all_incoming_calls_button);
		mAllCallsBtn.setOnClickListener(this);
		mAllCallsLayout =
				(RelativeLayout)findViewById(R.id.all_incoming_calls_layout);
		mAllCallsLayout.setClickable(true);
		mAllCallsLayout.setOnClickListener(this);
		mSelectedNumbersLayout =
				(RelativeLayout)findViewById(R.id.selected_numbers_layout);

		mSelectedNumbersLayout.setClickable(true);
		mSelectedNumbersLayout.setOnClickListener(this);
		mSelectedNosBtn = (RadioButton)findViewById(R.id.selected_numbers_button);
		mSelectedNosBtn.setOnClickListener(this);

		//set up action bar
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.MissedCall);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();

		Intent incomingIntent = getIntent();
		// Restores the earlier choice before the address watcher is attached; the final
		// enableSaveButton call then sets the save button from the restored state.
		handleIncomingIntent(incomingIntent);
		// Adding or removing any address button re-evaluates whether saving is allowed.
		mWidget.setAddressButtonWatcher(new AddressingLayout.AddressButtonWatcher() {

			@Override
			public void addressButtonRemoved() {
				enableSaveButton();
			}

			@Override
			public void addressButtonAdded() {
				enableSaveButton();
			}
		});
		enableSaveButton();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		mDisableActionBar = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		mDisableActionBar = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides the keyboard opened for the address field so it does not stay up when the
			// screen is left.
			imm.hideSoftInputFromWindow(mWidget.getAutoComplete().getWindowToken(), 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		case R.id.edit_save:
			Log.i(TAG, "OK button clicked");
			// Guards against repeated save taps; setupSaveBtn resets the flag if it rejects the
			// input.
			if (!isFinishing) {
				isFinishing = true;
				setupSaveBtn();
			}
			result = true;
			break;
		case R.id.edit_cancel:
			result =true;
			finish();
			break;
		}
		return result;
	}


	protected void setupActionBarItemsVisibility(boolean enableSaveButton){
		if (!mDisableActionBar){
			// EditFragment receives 3 when saving is allowed and 2 when it is not; the fragment is
			// replaced on every call rather than updated.
			int editFragmentOption = (enableSaveButton)?3:2;
			Fragment fragment = EditFragment.newInstance(editFragmentOption, false);
			getFragmentManager().beginTransaction().replace(R.id.edit_fragment_container, fragment, null).commit();
		}
	}

	/**
	 * Restores the screen from the CURRENT_MODE extra, which is either ".*:freq" for any caller or
	 * "names:freq-numbers" for chosen numbers, as built by sendResults. A missing intent or extra
	 * selects all calls and leaves the frequency as the spinner reports it.
	 */
	private void handleIncomingIntent(Intent incomingIntent) {
		int index = 0;
		if (incomingIntent != null) {
			String info = incomingIntent.getStringExtra("CURRENT_MODE");
			if (info != null) {
				// Text before the first colon selects the mode. Colons inside names are escaped,
				// so this colon is the separator. Example: ".*:2" takes the all-calls branch and
				// yields index 2.
				String tempString = info.substring(0, info.indexOf(":"));
				if (tempString.equals(".*")) {
					mAllCallsBtn.setChecked(true);
					index = Integer.parseInt(info.substring(info.indexOf(":") + 1, info.length()));
				} else {
					mSelectedNosBtn.setChecked(true);
					mWidget.clearContent();
					mWidget.setHint("");
					mWidget.getAutoComplete().requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(mWidget.getAutoComplete(), InputMethodManager.SHOW_IMPLICIT);
					}
					mAddressWidget.setVisibility(View.VISIBLE);
					// A malformed mode string is only logged, and the lists keep whatever was
					// parsed before the failure.
					try {
						index = extractNameAndNumber(info);
						updateWidget();
					} catch (Exception e) {
						Log.e(TAG, "Missed Call Edit Exception");
					}
				}
				Log.i(TAG," Edit - index : "+index);
				// Frequency and spinner position are set together so they agree: frequency 2
				// selects position 1.
				mFrequency = Integer.valueOf(index).toString();
				mSpinner.setSelection(index-1);
			} else {
				mAllCallsBtn.setChecked(true);
			}

		} else {
			mAllCallsBtn.setChecked(true);
		}
	}
	/**
	 * Maps a spinner position to the missed-call count: position 0 means one call and position 2
	 * means three.
	 */
	private final class FrequencyOnItemSelectedListener
	implements AdapterView.OnItemSelectedListener {
		@Override
		public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      /* For invoking MissedCall from SmartRules (Edit)
         pos + 1 != mFrequency
          */
			if (!Integer.valueOf(pos+1).toString().equals(mFrequency)) {
				mFrequency = Integer.valueOf(pos+1).toString();
			}
			Log.i(TAG," FrequencyOnItemSelectedListener : onItemSelected - pos " + pos + ": Frequency - mFrequency");
		}

		@Override
		public final void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Validates and captures the user's choice on the UI thread, then hands the string building to
	 * a FormatNumber thread. For selected numbers, names and numbers are read as '['-separated
	 * strings. For all calls, both lists become a single ".*" and both strings stay empty.
	 */
	private void setupSaveBtn() {
		mWidget.onFocusLost(mWidget.getAutoComplete());
		String phoneName ="";
		String phoneNumber ="";
		if (mSelectedNosBtn.isChecked()) {
			phoneName = mWidget.getNamesAsString("[");
			phoneNumber = mWidget.getNumbersAsString("[");
			if (Util.isZeroLengthString(phoneName) && Util.isZeroLengthString(phoneNumber)) {
				Toast.makeText(this, getString(R.string.no_number), Toast.LENGTH_SHORT).show();
				mWidget.onGainFocus(mWidget.getAutoComplete());
				// Clearing the flag allows another save attempt once the user has added a number.
				isFinishing = false;
				return;
			}
			Log.i(TAG, "ok - final " + phoneName + ":" + phoneNumber);
		} else if (mAllCallsBtn.isChecked()){
			mNumberArray.clear();
			mNameArray.clear();
			mNumberArray.add(".*");
			mNameArray.add(".*");
		}
		Thread t = new Thread(new FormatNumber(phoneNumber, phoneName));
		t.start();
	}


	/**
	 * Joins both lists with commas and lets the widget rebuild its address buttons from them,
	 * pairing names and numbers by position.
	 */
	void updateWidget() {
		StringBuffer buf = new StringBuffer();
		for (int index =0; index < mNumberArray.size(); index++) {
			buf.append(mNumberArray.get(index));
			buf.append(index == (mNumberArray.size() -1)?"":",");
		}
		String numbers = buf.toString();
		StringBuffer namesBuf = new StringBuffer();
		for (int index =0; index < mNameArray.size(); index++) {
			namesBuf.append(mNameArray.get(index));
			namesBuf.append(index == (mNameArray.size() -1)?"":",");
		}

		String names = namesBuf.toString();
		mWidget.populateFromNumbers(names, numbers, ",");
	}

	/**
	 * Parses the selected-numbers form of CURRENT_MODE into mNameArray and mNumberArray and
	 * returns the frequency. Escape tokens for %, ; and # are restored on the whole string first.
	 * Colon and hyphen tokens are restored only piece by piece, after the separating ':' and '-'
	 * have been located. Example: with S as the localized " or " separator, "AnnSBob:2-555[777"
	 * yields names Ann and Bob, numbers 555 and 777, and returns 2.
	 */
	private final int extractNameAndNumber(String tempStr) {
      /*
        Restore the escaped special characters
         */
		tempStr = tempStr.replaceAll("reminderreplaced25", "%").replaceAll("semicolonreplaced3B", ";").replaceAll("hashreplaced35", "#");
		String orSplitString = " " +getString(R.string.or) + " ";

		String finalNumString;
		String finalnameStr;
		int index;

		// Every name except the last is followed by the localized word surrounded by spaces.
		while (tempStr.contains(orSplitString)) {
			finalnameStr = tempStr.substring(0, tempStr.indexOf(orSplitString));
			Log.i(TAG, "extractNameAndNumber : name : " + finalnameStr);
			finalnameStr =  finalnameStr.replaceAll("colonreplaced3A", ":");
			finalnameStr =  finalnameStr.replaceAll("hyphenreplaced2D", "-");
			mNameArray.add(finalnameStr);
			index = tempStr.indexOf(orSplitString) + orSplitString.length();
			tempStr = tempStr.substring(index);
		}
		// The last name ends at the colon that comes before the frequency.
		finalnameStr = tempStr.substring(0, tempStr.indexOf(":"));

		Log.i(TAG, "extractNameAndNumber: last name : before" + finalnameStr);

		finalnameStr =  finalnameStr.replaceAll("colonreplaced3A", ":");
		finalnameStr =  finalnameStr.replaceAll("hyphenreplaced2D", "-");

		mNameArray.add(finalnameStr);
		// The frequency lies between that colon and the first hyphen; hyphens inside names and
		// numbers are escaped, so this hyphen is the separator.
		int mode = Integer.parseInt(tempStr.substring(tempStr.indexOf(":") + 1, tempStr.indexOf("-")));

		Log.i(TAG, "extractNameAndNumber: last name : " + finalnameStr);

		tempStr = tempStr.substring(tempStr.indexOf("-") + 1);

		Log.i(TAG, "extractNameAndNumber: addr start : " + tempStr);

		// Numbers are separated by '['; the text after the last '[' is the final number.
		while (tempStr.contains("[")) {

			finalNumString = tempStr.substring(0, tempStr.indexOf("["));
			finalNumString =  finalNumString.replaceAll("hyphenreplaced2D", "-");

			mNumberArray.add(finalNumString);
			index = tempStr.indexOf("[") + "[".length();
			tempStr = tempStr.substring(index);
			Log.i(TAG, "extractNameAndNumber: address : " + finalNumString);
		}
		finalNumString = tempStr;
		finalNumString =  finalNumString.replaceAll("hyphenreplaced2D", "-");

		mNumberArray.add(finalNumString);
		Log.i(TAG, "extractNameAndNumber: last address  : " + finalNumString);

		return mode;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWidget.closeCursor();
		Log.i(TAG, "onDestroy");
		// Set so that no fragment transaction is attempted after the activity is destroyed.
		mDisableActionBar = true;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.selected_numbers_layout:
		case R.id.selected_numbers_button:
			mWidget.getAutoComplete().requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(mWidget.getAutoComplete(), InputMethodManager.SHOW_IMPLICIT);
			}
			mAddressWidget.setVisibility(View.VISIBLE);
			mSelectedNosBtn.setChecked(true);
			mAllCallsBtn.setChecked(false);
			enableSaveButton();
			break;
		case R.id.all_incoming_calls_layout:
		case R.id.all_incoming_calls_button:
			mAddressWidget.setVisibility(View.GONE);
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mWidget.getAutoComplete().getWindowToken(), 0);;
			}
			Log.i(TAG,  " all_incoming_calls_button ");
			mAllCallsBtn.setChecked(true);
			mSelectedNosBtn.setChecked(false);
			enableSaveButton();
			break;
		default:
			break;
		}
	}


	/**
	 * Normalizes a number for use in sensor rules. Entries that also appear in the name list are
	 * left as typed. Others keep only their network portion, since PhoneNumberUtils drops
	 * post-dial parts such as pause and wait sequences. Longer results keep only their last
	 * MAX_SUPPORTED_DIGITS_IN_NUMBER characters, which the rule's leading ".*" then matches
	 * whatever prefix comes before them.
	 */
	String convertNumber(String strippedNumber) {
		if (!mNameArray.contains(strippedNumber)) {
			strippedNumber = PhoneNumberUtils.extractNetworkPortion(strippedNumber);
		}
		Log.i(TAG, "FormatNumber after format : " + strippedNumber);

		if ((strippedNumber != null) && (strippedNumber.length() > MAX_SUPPORTED_DIGITS_IN_NUMBER)) {
			strippedNumber =
					strippedNumber.substring(strippedNumber.length() - MAX_SUPPORTED_DIGITS_IN_NUMBER, strippedNumber.length());
		}
		return mWidget.cleanUpPhoneNumber(strippedNumber);
	}

	/**
	 * Runs on the thread started by setupSaveBtn. It rebuilds the lists from the '['-separated
	 * strings captured there, then sends the result and finishes the activity.
	 */
	private final class FormatNumber implements Runnable, Constants {

		private static final int NAME = 1;
		private static final int NUMBER = 2;
		private String mFormatNumber;
		private String mFormatName;

		private FormatNumber(String finalNum, String finalName) {

			mFormatNumber = finalNum;
			mFormatName = finalName;
		}

		/**
		 * Splits finalStr on '[' and appends each piece to the number list when i is NUMBER,
		 * otherwise to the name list. Example: "Ann[Bob" adds Ann and then Bob; a string with no
		 * '[' is added as one entry, even when it is empty.
		 */
		void fillArray(String finalStr, int i) {

			int pos =0;
			int start = 0;
			String myNumber;
			while (finalStr.contains("[")) {
				pos = finalStr.indexOf("[");
				if (i == NUMBER) {
					myNumber = finalStr.substring(0, pos);
					Log.i(TAG, "Parsed number : " + myNumber);
					mNumberArray.add(myNumber);
				} else {
					mNameArray.add(finalStr.substring(start, pos));
				}

				finalStr = finalStr.substring(pos + 1);
				Log.i(TAG, "Remaining number : " + finalStr);
			}
			if (i == NUMBER) {
				myNumber = finalStr;
				Log.i(TAG, "Parsed number : " + myNumber);
				mNumberArray.add(myNumber);
			} else {
				mNameArray.add(finalStr);
			}
		}

		@Override
		public final synchronized void run() {

			// The lists are rebuilt unless they hold the single ".*" entry set for all calls;
			// rebuilding also discards entries left by extractNameAndNumber when an existing rule
			// was edited.
			if ((!mNumberArray.isEmpty() && !mNumberArray.get(0).equals(".*")) || mNumberArray.isEmpty()) {
				mNumberArray.clear();
				mNameArray.clear();
				fillArray(mFormatName, NAME);
				fillArray(mFormatNumber, NUMBER);
			}
        /*
         * This function does all the repeated stuff for each address in the list.
         * i.e. appends the value to the query string.
         */
			sendResults();
			// finish closes the screen after sendResults has stored the returned intent through
			// setResult.
			finish();
		}

	}

	/**
	 * Appends the description text for one entry: the any-number label for ".*", otherwise the
	 * name, followed by " or" unless it is the last entry. When Util.isDuplicate reports the name
	 * at this index as a duplicate, nothing is appended. That can leave a trailing separator,
	 * which populateIntentFields trims.
	 */
	private final StringBuffer getDescBuffer(StringBuffer descBuffer, int index) {
		String s = " " + getString(R.string.or);
		if (!Util.isDuplicate(mNameArray, index)) {
			descBuffer.append((mNumberArray.get(index).equals(".*"))
					?getString(R.string.call_from_any_number)
							: mNameArray.get(index))
							.append((index == (mNumberArray.size() - 1))?"":s);
		}
		return descBuffer;
	}

	/**
	 * Builds the rule that sets the sensor true: the missed-call intent pattern repeated
	 * mFrequency times joined by THEN, cancelled UNLESS the user-seen intent occurs. Example:
	 * number 555 with frequency 2 gives two patterns for incoming_number=(.*555) and names the
	 * sensor com.motorola.contextual.MissedCall5552. For all calls the number is empty, so the
	 * pattern (.*) matches any caller.
	 */
	private final String getMissedCallVirtualSensorTrueRule(String strippedNumber) {
      /*
         The Missed call virtualsensor has to be triggered when
         there is a contiguous string of "A THEN B" for R1 and R2
         requirements with different values of B.
         The virtual sensor has to be unregistered when B is missed
         for user check.
         */

		StringBuilder sBuilder = new StringBuilder();
		sBuilder
		.append(
				"#Intent;action=com.motorola.dummy.MissedCall;.*S.incoming_number=(.*")
				.append(strippedNumber).append(");end");
		Integer freqInt = new Integer(mFrequency);
		if(freqInt.intValue() >  1) {
			for(int j=1; j< freqInt.intValue(); j++) {
          /*
        	The Missed call virtualsensor has to be triggered when there
        	is a contiguous string of "A THEN B" for R1 and R2 requirements
        	with different values of B.
           */
				sBuilder
				.append(" THEN ")
				.append(
						"#Intent;action=com.motorola.dummy.MissedCall;.*S.incoming_number=(.*")
						.append(strippedNumber).append(");end");
			}
		}
		sBuilder.append(" UNLESS ")
		.append("#Intent;action=com.motorola.missedcall.userseen;.*end")
		.append(" TRIGGERS #vsensor;name=com.motorola.contextual.MissedCall")
		.append(strippedNumber).append(mFrequency).append(";p0=true;end");
		return sBuilder.toString();
	}

	/**
	 * Counterpart rule: the user-seen intent sets the same sensor name back to false.
	 */
	private final String getMissedCallVirtualSensorFalseRule(String strippedNumber) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("#Intent;action=com.motorola.missedcall.userseen;.*end ").append(" TRIGGERS #vsensor;name=com.motorola.contextual.MissedCall")
		.append(strippedNumber).append(mFrequency).append(";p0=false;end");

		return sBuilder.toString();
	}

	/**
	 * Adds one sensor reference in parentheses and joins it to the next with OR, so the rule fires
	 * when any selected number reaches the count; sendResults wraps the whole list in one more
	 * pair of parentheses.
	 */
	private final StringBuffer getExtraText(StringBuffer extraTextBuf, String strippedNumber, int index) {
		extraTextBuf.append("(#sensor;name=").append("com.motorola.contextual.MissedCall")
		.append(strippedNumber).append(mFrequency)
		.append(";p0=true").append(";end)").append((index == (mNumberArray.size() -1))? "": " OR ");
		return extraTextBuf;
	}

	/**
	 * Produces the sensor definition for one entry. It is named by the number followed by the
	 * frequency, uses the true and false rules as its rule set, starts as false and persists
	 * forever. The per-entry VSENSOR tags are removed because sendResults wraps all entries in a
	 * single VSENSOR element.
	 */
	private final String getXmlStringForIndex(String ruleTrue, String ruleFalse, String frequency, String strippedNumber) {
		StringBuilder sBuilder = new StringBuilder();
		String[] ruleSet= {ruleTrue,ruleFalse};
		String[] possibleValues= {"false","true"};
		sBuilder.append(strippedNumber).append(frequency);
		String str = sBuilder.toString();
		String xmlString =
				Util.generateDvsXmlString(str,
						"com.motorola.contextual.MissedCall",
						"Missed Calls",
						ruleSet, "{false}", possibleValues,
						"persistenceValue =\"persist_forever\" ");


      /* must remove the <VSENSOR> </VSENSOR> tags from this string */
		xmlString = xmlString.replace("<VSENSOR>", "");
		xmlString = xmlString.replace("</VSENSOR>", "");
		Log.i(TAG, "xmlstring is "+xmlString);
		return xmlString;
	}

	/**
	 * Trims a trailing " or " or " or" left by getDescBuffer, closes the VSENSOR element opened in
	 * sendResults, and stores everything in returnIntent as the activity result. The closing tag
	 * has to be appended before the VSENSOR extra is read from the buffer.
	 */
	private final void populateIntentFields(Intent returnIntent, StringBuffer descBuffer, StringBuffer xmlStringBuf, StringBuffer extraTextBuf, String allNumbers) {
 	    /*
         *  Populate the fields of the result intent.
         */
		String newDescription = descBuffer.toString();
		String s = " " + getString(R.string.or);
		String orSplitString = s + " ";
		// The longer form is checked first so that a trailing space is removed along with the
		// word.
		if (newDescription.endsWith(orSplitString)) {
			newDescription = newDescription.substring(0, newDescription.length() - orSplitString.length());
		} else if (newDescription.endsWith(s)) {
			newDescription = newDescription.substring(0, newDescription.length() - s.length());
		}

      /*
      	Name of the rule
      */
		returnIntent.putExtra("com.motorola.rulescomposer.EventName", "Missed Calls");

      /*
     	Description of the rule
     	*/
		returnIntent.putExtra("com.motorola.rulescomposer.EventDescription", newDescription);

      /*
     	Add the XML corresponding to the closing VSENSOR tags
     	*/
		xmlStringBuf.append("</VSENSOR>");
      /*
     	Add the extra-text
     	*/
		returnIntent.putExtra("android.intent.extra.TEXT", extraTextBuf.toString());

      /*
    	 *  Add the selected numbers as the target state.
    	 */
		returnIntent.putExtra("com.motorola.rulescomposer.EventTargetState", allNumbers);

		returnIntent.putExtra("VSENSOR", xmlStringBuf.toString());
		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Assembles the result over every entry: the description, one VSENSOR element holding a
	 * definition per number, an OR-joined extra text, and an edit URI that reopens this activity.
	 * The description starts with the count; frequency 1 uses the singular call string and 2 the
	 * plural.
	 */
	private final void sendResults() {
		Intent returnIntent = new Intent();
		String strippedNumber ="";
		String orSplitString = " " + getString(R.string.or);
		StringBuffer xmlStringBuf = new StringBuffer("<VSENSOR>");
		StringBuffer extraTextBuf = new StringBuffer();
		StringBuffer allNumbersBuf = new StringBuffer();
		StringBuffer allNamesBuf = new StringBuffer();
		String editUri, allNames, allNumbers;

		boolean editUriPopulated = false;
		StringBuilder sBuilder = new StringBuilder();
		StringBuffer descBuffer = new StringBuffer();
		descBuffer.append(mFrequency).append(" ");
		if(Integer.valueOf(mFrequency).intValue() == 1 )
			descBuffer.append(getString(R.string.call));
		else
			descBuffer.append(getString(R.string.calls));
		descBuffer.append(" ").append(getString(R.string.missed_call_from)).append(" ");
		extraTextBuf.append("(");



		for (int index =0; index < mNumberArray.size(); index++) {
			descBuffer = getDescBuffer(descBuffer, index);

			// strippedNumber is recomputed only for real numbers; in the all-calls case the list
			// holds just ".*", so it stays empty.
			if (!mNumberArray.get(index).equals(".*")) {
				strippedNumber = convertNumber(mNumberArray.get(index));
			}

			String ruleTrue = getMissedCallVirtualSensorTrueRule(strippedNumber);
			String ruleFalse = getMissedCallVirtualSensorFalseRule(strippedNumber);
			xmlStringBuf.append(getXmlStringForIndex(ruleTrue,ruleFalse,mFrequency, strippedNumber));

			extraTextBuf = getExtraText(extraTextBuf, strippedNumber, index);

			// The any-caller entry gets an edit URI with CURRENT_MODE ".*:freq". Other entries
			// collect names and '['-joined numbers for the "names:freq-numbers" form built below.
			if (mNumberArray.get(index).equals(".*")) {
				sBuilder.append("#Intent;action=")
				.append("android.intent.action.EDIT")
				.append(";component=").append("com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.missedcallsensor.MissedCall")
				.append(";S.CURRENT_MODE=").append(mNumberArray.get(index))
				.append(":").append(mFrequency)
				.append(";end");
				editUriPopulated = true;
			} else {
				allNumbersBuf.append(mNumberArray.get(index)).append((index ==(mNumberArray.size() -1))?"":"[");
				allNamesBuf.append(mNameArray.get(index)).append((index ==(mNameArray.size() -1))?"":orSplitString);
			}
		}

		extraTextBuf.append(")");
		// The escaped names and numbers go into the edit URI, and extractNameAndNumber restores
		// its escape tokens when the rule is reopened.
		allNames =Util.replaceAllSpecialCharsFromNames(allNamesBuf);
		allNumbers = Util.replaceAllSpecialCharsFromNumbers(allNumbersBuf);

		if (!editUriPopulated) {
			sBuilder.append("#Intent;action=")
			.append("android.intent.action.EDIT")
			.append(";component=").append("com.motorola.contextual.smartrules/com.motorola.contextual.smartprofile.sensors.missedcallsensor.MissedCall")
			.append(";S.CURRENT_MODE=").append(allNames)
			.append(":").append(mFrequency)
			.append("-").append(allNumbers)
			.append(";end");
		}
		editUri = sBuilder.toString();
   		/*
      	 * Populate edit action URI
    	 */
		returnIntent.putExtra("com.motorola.rulescomposer.EditUri", editUri);
		populateIntentFields(returnIntent, descBuffer, xmlStringBuf, extraTextBuf, allNumbers);
	}

	/**
	 * Saving is allowed for all calls, or for selected numbers once at least one address button
	 * exists.
	 */
	private void enableSaveButton(){
		setupActionBarItemsVisibility(mAllCallsBtn.isChecked() || (mSelectedNosBtn.isChecked() && mWidget.isAddressButtonPresent()));
	}
}
