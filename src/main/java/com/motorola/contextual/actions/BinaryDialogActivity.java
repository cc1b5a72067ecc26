package com.motorola.contextual.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Picker of an action that is turned on or off: a single-choice dialog whose first item turns
 * the action on. The choice is returned as the QUICK_SETTING_CHANGE intent of the action.
 * Subclasses set the items, mTitle, mActionKey and mActionString, then call showDialog().
 */
public class BinaryDialogActivity extends Activity implements Constants {

    private static final int DIALOG_ID = 1;

    protected String mTitle;
    protected String mActionKey;
    protected String mActionString;
    private String[] mItems;

    protected void setItems(String... items) {
        mItems = items;
    }

    protected void showDialog() {
        showDialog(DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle(mTitle)
                .setSingleChoiceItems(mItems, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent("com.motorola.intent.action.QUICK_SETTING_CHANGE");
                        // Only the first item turns the action on and every other index turns it
                        // off, so the order a subclass passes to setItems decides the meaning.
                        intent.putExtra("state", which == 0);
                        intent.putExtra("com.motorola.intent.extra.ACTION_KEY", mActionKey);
                        intent.putExtra("com.motorola.intent.extra.ACTION_STRING", mActionString);
                        // SETTING_STRING and DESCRIPTION carry the same label of the chosen item.
                        intent.putExtra("com.motorola.intent.extra.SETTING_STRING", mItems[which]);
                        intent.putExtra("DESCRIPTION", mItems[which]);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // No setResult here, so the caller gets the activity's default result,
                        // RESULT_CANCELED.
                        finish();
                    }
                })
                .create();
    }
}
