/*
 * Auto-complete field used inside EditAddress, offering contact suggestions from the
 * AddressingLayout's adapter after one typed character. init must run before use, since the Enter
 * key and completions call back into the parent dialog. Enter with no highlighted suggestion
 * submits the trimmed text. Clicking a suggestion submits the adapter's encoded string for that
 * row. Both paths call the parent's handleDone and then dismiss it.
 */
package com.motorola.contextual.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.motorola.contextual.commonutils.StringUtils;

/**
 * This class implements the auto complete functionality of addressing widget
 *
 */
public class EditAutoComplete extends AutoCompleteTextView {


    /**
     * setTextSize with a plain number uses scaled pixels, so this is 20sp.
     */
    private static final int FONT_SIZE = 20;
    /**
     * Suggestions start filtering after a single typed character.
     */
    private static final int SUGGESTION_THRESHOLD = 1;
    private AddressAdapter mAddressAdapter = null;
    private EditAddress mEditParent;
    private Context mContext;


    public EditAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public EditAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public EditAutoComplete(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Initialize settings that are dependent on parent settings
     */

    protected void init(EditAddress parent,AddressingLayout addressingParent) {


        setTextSize(FONT_SIZE);
        mEditParent = parent;
        setThreshold(SUGGESTION_THRESHOLD);
        // The adapter belongs to the addressing layout, so closeCursor here also clears that
        // layout's suggestion cursor.
        mAddressAdapter = addressingParent.getAddressAdapter();

        setAdapter(mAddressAdapter);

        setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    handleGainFocus();
                }

            }

        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performCompletion(view, position, id);
            }
        });

        setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The drop-down is anchored to this field itself.
        setDropDownAnchor(getId());
        setImeOptions(EditorInfo.IME_NULL);
        // Minimum width is the full screen width in pixels, read once at init.
        setMinWidth(getContext().getResources().getDisplayMetrics().widthPixels);
    }


    private void handleGainFocus() {
        int pos = StrictMath.max(getText().length(), 0);
        setSelection(pos, pos);
    }

    /**
     * Override enter key press and bubble up anything else
     */


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bubbleUp = true;

        // Only fires when no drop-down row is highlighted, so Enter on a highlighted row keeps the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && getListSelection() == ListView.INVALID_POSITION) {
            // Empty text submits nothing, but the key is still reported as handled, so Enter never
            // bubbles up from here.
            if( !StringUtils.isTextEmpty(getText()) ) {
                mEditParent.handleDone(getText().toString().trim());
                mEditParent.dismiss();

            }
            bubbleUp = true;
        } else {
            bubbleUp = super.onKeyDown(keyCode, event);
        }
        return bubbleUp;
    }

    protected void resolveEncodedString(String encodedString) {

        // handleDone trims the encoded string before passing it to the done listener.
        mEditParent.handleDone(encodedString);
        mEditParent.dismiss();

    }

    protected void closeCursor() {
        if (mAddressAdapter != null) {
            mAddressAdapter.changeCursor(null);
        }
    }

    /**
     * Completion only happens through an item click; without a position nothing is done
     */
    @Override
    public void performCompletion() {
        performCompletion(null, -1, -1);
    }

    /**
     * A negative position, as sent by the no-argument override, does nothing at all, not even
     * closing the drop-down.
     */
    private void performCompletion(View selectedView, int position, long id) {
        if (position >= 0) {

            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isFullScreenMode = (imm != null) && (imm.isFullscreenMode());

            // The row is resolved only while the popup is showing or the input method is in
            // full-screen mode, and only when an adapter is set.
            if ((isPopupShowing()||isFullScreenMode) && mAddressAdapter != null) {
                resolveEncodedString(mAddressAdapter.getEncodedString(position));
            }
            // This is just removing the list that pops below the auto complete text view
            super.dismissDropDown();

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drop-down is closed only when the width changes, for example after rotation.
        // Height-only changes leave it open.
        if (w != oldw) {
            super.dismissDropDown();
        }
    }
}
