/*
 * Dialog for editing one address: an EditAutoComplete is prefilled with the current text and bound
 * to the AddressingLayout's suggestion adapter. Save hands the raw text to the done listener.
 * Enter and suggestion picks inside EditAutoComplete go through handleDone, which trims, and then
 * dismiss. Cancel, back or touching outside reaches the cancel listener. Every dismiss first
 * clears the cursor of the shared adapter.
 */
package com.motorola.contextual.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.motorola.contextual.smartrules.R;

/**
 * This class implements the edit functionality of addressing widget
 *
 */
class EditAddress extends AlertDialog {


    /**
     * Kept as a field so that handleDone, which EditAutoComplete calls, reaches the same listener
     * the Save button uses.
     */
    private OnDoneEdit mDoneListener;
    private EditAutoComplete mEditText = null;

    public static final int CHOOSE_ADDRESS = 1;
    public static final int EDIT_ADDRESS = 2;
    public static final int MAX_RECIPIENTS_REACHED = 3;


    /**
     * Listeners that will be implemented by the caller in order to
     * provide edit functionality
     *
     */

    protected interface OnCancelEdit {
        void onCancel();
    }

    protected interface OnRemoveEdit {
        void onRemove(String addr);
    }


    protected interface OnDoneEdit {
        void onDone(String addr);
    }


    /**
     * Creates the dialog used to edit a single address.
     *
     * @param contact
     * @param context
     * @param doneListener
     * @param removeListener
     * @param cancelListener
     * @param addressingWidget
     */
    protected EditAddress(
            String contact,
            Context context,
            OnDoneEdit doneListener,
            OnRemoveEdit removeListener,
            OnCancelEdit cancelListener,
            AddressingLayout addressingWidget) {

        super(context);
        String title = null;

        mDoneListener = doneListener;

        setCancelable(true);
        title = context.getResources().getString(R.string.edit_address);
        setTitle(title);

        View editAddressView = getLayoutInflater().inflate(R.layout.edit_dialog_pickerchoice, null);

        mEditText = (EditAutoComplete) editAddressView.findViewById(R.id.msg_aw_edit_dialog_value);
        mEditText.setText(contact);
        // Binds the field to this dialog and the layout's adapter. Without it, Enter and
        // suggestion clicks would have no parent on which to call handleDone.
        mEditText.init(EditAddress.this,addressingWidget);

        // Set after init, so this listener replaces the one init installed, because a view holds a
        // single focus listener. The keyboard is forced visible while the field is focused and
        // hidden otherwise.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditAddress.this.getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    EditAddress.this.getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        });

        // Puts the caret after the prefilled text so typing extends it.
        mEditText.setSelection(mEditText.getText().length());

        setView(editAddressView);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getText(R.string.save),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Unlike handleDone, the Save path passes the text without trimming.
                String addr = mEditText.getText().toString();

                doneListener.onDone(addr);
                dismiss();
                return;
            }
        });

        setButton(
                DialogInterface.BUTTON_NEGATIVE,
                context.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelListener.onCancel();
            }
        });

        // Covers back key and outside-touch cancellation, which do not go through the negative
        // button.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onCancel();
            }
        });
    }


    /**
     * Pass the trimmed text to the done listener
     *
     * @param addr - The string value to handle
     */
    protected void handleDone(String addr) {
        if (addr != null) mDoneListener.onDone(addr.trim());
    }

    /*
     * Release the adapter cursor before dismissing
     */
    @Override
    public void dismiss() {
        // Detaches the cursor from the adapter, which is shared with the addressing layout, before
        // the window goes away.
        if(mEditText != null)
            mEditText.closeCursor();
        super.dismiss();
    }



}
