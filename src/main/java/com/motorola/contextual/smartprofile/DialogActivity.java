package com.motorola.contextual.smartprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the trigger pickers: shows the picker's modes as a single-choice dialog and, when one is
 * picked, returns RESULT_OK with the intent that the picker's RuleConstructor builds for it.
 */
public abstract class DialogActivity extends Activity {

    /**
     * Tag of the dialog fragment in the fragment manager.
     */
    private static final String PICKER_DIALOG = "picker";

    /** Labels shown in the dialog. */
    protected String[] mItems;
    /** Description of each item, returned for the picked one. */
    protected String[] mDescription;
    /** Mode of each item, as the rule stores it. */
    protected String[] mModeDescption;
    protected String mTitle;
    protected int mIcon;
    /** Item selected when the dialog opens; -1 selects none. */
    protected int mCheckedItem = -1;
    /**
     * Has to be set by the subclass before an item is picked, because onClick dereferences it.
     * mItems, mDescription and mModeDescption must be index-aligned and of equal length, since all
     * three are read with the same index.
     */
    protected RuleConstructor mRuleConstructor;

    /**
     * Builds the picker's result for the picked item.
     */
    protected abstract static class RuleConstructor {
        /** The picker's title. */
        protected String mName;
        protected String mCurrentMode;
        protected String mCurrentModeUI;
        /** Description of the picked item. */
        protected String mDescription;

        protected abstract Intent constructResults();
    }

    /**
     * The picker's dialog; as a fragment it comes back by itself after a rotation.
     */
    public static class PickerDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Works only when attached to a DialogActivity; any other host activity throws
            // ClassCastException.
            return ((DialogActivity) getActivity()).createPickerDialog();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Back or a touch outside finishes the activity without setResult, so the caller gets
            // RESULT_CANCELED.
            getActivity().finish();
        }
    }

    /**
     * Shows the picker's dialog.
     */
    protected void showDialog() {
        new PickerDialog().show(getFragmentManager(), PICKER_DIALOG);
    }

    private Dialog createPickerDialog() {
        return new AlertDialog.Builder(this)
            .setTitle(mTitle)
            .setIcon(mIcon)
            .setSingleChoiceItems(mItems, mCheckedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // These fields must be filled before constructResults, which builds the result
                    // from them.
                    mRuleConstructor.mName = mTitle;
                    mRuleConstructor.mCurrentMode = mModeDescption[which];
                    mRuleConstructor.mCurrentModeUI = mItems[which];
                    mRuleConstructor.mDescription = mDescription[which];
                    setResult(RESULT_OK, mRuleConstructor.constructResults());
                    // The result set just above is delivered to the caller when the activity
                    // finishes.
                    finish();
                }
            })
            .create();
    }
}
