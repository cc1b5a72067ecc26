/*
 * Collects the recipient, subject and message for an email action and returns them to the caller
 * as a result intent. A fire URI extra is parsed back into an intent whose extras prefill the
 * fields and the rule-end checkbox. Each text edit re-runs enableSaveButton. Save packs the values
 * into a QUICK_ONESHOT result; Cancel finishes without setting one.
 */
package com.motorola.contextual.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.motorola.contextual.commonutils.StringUtils;
import com.motorola.contextual.smartrules.R;

import java.net.URISyntaxException;

public class SendEmailActivity extends Activity implements View.OnClickListener, Constants, TextWatcher {

	private static final String TAG = "QA" + SendEmailActivity.class.getSimpleName();

	private EditText mId;
	private EditText mSubject;
	private EditText mMessage;
	private Button mSave;
	private Button mCancel;
	private CheckBox mRuleCheckbox = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		setContentView(R.layout.email);

		mId = (EditText) findViewById(R.id.to);
		// The watchers are attached before the prefill below, so each setText call also refreshes
		// the Save button.
		mId.addTextChangedListener(this);
		mSubject = (EditText) findViewById(R.id.subject);
		mSubject.addTextChangedListener(this);
		mMessage = (EditText) findViewById(R.id.compose);
		mMessage.addTextChangedListener(this);
		mSave = (Button) findViewById(R.id.btn_save);
		mSave.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.btn_cancel);
		mCancel.setOnClickListener(this);
		mRuleCheckbox = (CheckBox) findViewById(R.id.rule_checkbox);

		String fireUri = getIntent().getStringExtra("com.motorola.intent.extra.FIRE_URI");

		// A null extra means there is nothing to prefill, so the fields start empty.
		if (fireUri != null) {
			try {
				Intent fireIntent = Intent.parseUri(fireUri, 0);

				mMessage.setText(fireIntent.getStringExtra("message"));
				mId.setText(fireIntent.getStringExtra("id"));
				mSubject.setText(fireIntent.getStringExtra("subject"));
				mRuleCheckbox.setChecked(fireIntent.getBooleanExtra("com.motorola.intent.extra.WHEN_RULE_ENDS", false));

			} catch (URISyntaxException e) {
				// A malformed URI is only logged, and the fields stay empty.
				Log.e(TAG, "Received Exception when parseUri");
			}
		}

		// Needed when nothing was prefilled, because then no text change has fired to set the
		// button's initial state.
		enableSaveButton();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			Log.i(TAG, "onClick called SendEmail");
			String id = mId.getText().toString();
			String myMessage = mMessage.getText().toString();
			String mySubject = mSubject.getText().toString();
			Intent intent = new Intent("com.motorola.intent.action.QUICK_ONESHOT");
			intent.putExtra("id", id);
			intent.putExtra("message", myMessage);
			intent.putExtra("subject", mySubject);
			intent.putExtra("DESCRIPTION", getString(R.string.send_email) + id);
			intent.putExtra("com.motorola.intent.extra.ACTION_KEY", EMAIL_ACTION_KEY);
			// Written under the same key that is read on prefill, so reopening the action restores
			// the checkbox.
			intent.putExtra("com.motorola.intent.extra.WHEN_RULE_ENDS", mRuleCheckbox.isChecked());
			setResult(RESULT_OK, intent);
			finish();
		} else if (v.getId() == R.id.btn_cancel) {
			// No setResult call here, so the caller gets Android's default RESULT_CANCELED.
			finish();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		enableSaveButton();
	}

	/* UNUSED TextWatchers */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Example: a recipient with an empty subject and the message "hi" enables Save. An empty
	 * recipient disables it whatever the other fields hold.
	 */
	private void enableSaveButton() {
		mSave.setEnabled(!StringUtils.isTextEmpty(mId.getText())
				&& (!StringUtils.isTextEmpty(mSubject.getText())
				|| !StringUtils.isTextEmpty(mMessage.getText())));
	}
}
