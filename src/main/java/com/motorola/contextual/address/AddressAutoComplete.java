/*
 * Text field where the user types recipients, drawing suggestions from the AddressingLayout's
 * shared adapter and handing finished entries to that layout as buttons. Buttons come from three
 * paths. Picking a drop-down row runs performCompletion, then getEncodedString, then
 * addContactButton and finally addButton. Enter with no list selection goes through
 * AddressUtils.createButtonFromUserInput. The IME Done action calls convertTextToButton. Focus
 * changes are reported to the layout, and gaining focus puts the caret at the end and forces the
 * soft keyboard up. onKeyPreIme records a Back release, which callers read with getBackKeyPressed
 * and reset with clearBackKeyPressed.
 */
package com.motorola.contextual.address;

import android.content.Context;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.contextual.commonutils.StringUtils;

import java.util.StringTokenizer;

/**
 * Custom View class that will extend AutoCompleteTextView to handle events.
 *
 */
public class AddressAutoComplete extends AutoCompleteTextView {

    private static final String TAG = AddressAutoComplete.class.getSimpleName();
    private AddressAdapter mAddressAdapter = null;
    private AddressingLayout mAddressingParent;
    private Context mContext;
    /**
     * Set when Back is released before the IME handles it; stays true until clearBackKeyPressed is
     * called.
     */
    private boolean isBackKeyPressed = false;

    protected AddressAutoComplete(Context context,
            AddressingLayout addressingLayout,
            int background,
            int layout_id,
            boolean dial_only) {
        super(context);

        mContext = context;
        init(addressingLayout, background, layout_id, dial_only);
     }

    protected void init(AddressingLayout addressingLayout,
            int background, int layout_id,boolean dial_only_contacts) {

        // Common property settings
        setTextSize(20);
        setBackgroundResource(background);
        mAddressingParent = addressingLayout;

        // Auto complete property settings
        setThreshold(1);

        // The adapter belongs to the layout and is shared; closeCursor clears its cursor.
        mAddressAdapter = mAddressingParent.getAddressAdapter();
        setAdapter(mAddressAdapter);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    handleLooseFocus();

                } else {
                    handleGainFocus();
                }
            }
        });

        // Set properties for suggestion box
        setDropDownWidth(
                LayoutParams.WRAP_CONTENT);
        setDropDownHeight(
                LayoutParams.WRAP_CONTENT);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,long id) {
                performCompletion(view, position, id);
            }
        });

        // Anchoring to the layout lines the suggestion list up under the whole layout rather than
        // under this field alone.
        setDropDownAnchor(mAddressingParent.getId());

        // Default IME_KEY settings
        setImeOptions(EditorInfo.IME_NULL);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on IME Done or on an Enter key-down. Returning false leaves the event to
                // further default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    mAddressingParent.convertTextToButton();
                }
                return false;
            }
        });
    }

   /**
    * Runs before the IME sees the key. Any DEL event, down or up and whether or not text remains,
    * asks the layout to focus its last button.
    */
   @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Detect when the back button is released
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            // Set a flag to indicate back has been pressed.
            isBackKeyPressed = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // On delete, move focus to the last button.
            mAddressingParent.setFocusOnLastButton();
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean getBackKeyPressed() {
        return isBackKeyPressed;
    }

    public void clearBackKeyPressed() {
        isBackKeyPressed = false;
    }

    private void handleLooseFocus() {
        mAddressingParent.onFocusLost(this);
    }

    private void handleGainFocus() {
        mAddressingParent.onGainFocus(this);
        // Puts the caret at the end of the text, so "Ann" gives selection (3, 3).
        int length = StrictMath.max(getText().length(), 0);
        setSelection(length, length);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED raises the keyboard even when focus came without a touch.
            imm.showSoftInput(this,
                InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Enter with no list selection is consumed even when the field is empty. For DPAD_RIGHT
        // the superclass still handles the key, but the result stays true, so the event counts as
        // consumed.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_ENTER
                && getListSelection() == ListView.INVALID_POSITION) {
            if (StringUtils.isTextEmpty(getText()) != true) {
                handleEnterKeyWithText(getText());
            }
        } else {
            // Forwarding the event to AutoCompleteView if it isn't ENTER Key
            // or the list selection is not set.
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                result = super.onKeyDown(keyCode, event);
            } else {
                super.onKeyDown(keyCode, event);
            }
        }

        return result;
    }

    private void handleEnterKeyWithText(Editable editable) {

        if (editable != null) {
            // The text is trimmed and the field cleared before the button is created, so the typed
            // text does not stay behind.
            String text = editable.toString().trim();
            editable.clear();
            AddressUtils.createButtonFromUserInput(text, mContext, mAddressingParent);
        }
    }

    /*
     * Add contact button.
     */
    private void addContactButton(String encodedText) {

        // The field is cleared even when there is nothing to add.
        getText().clear();

        if (!StringUtils.isEmpty(encodedText)) {
            // The encoded form is address, then "^", then the name: for "5551234^Ann^Lee" the
            // address is "5551234" and the name comes from concatTokens over "Ann" and "Lee". A
            // string made only of "^" has no tokens, and nextToken then throws
            // NoSuchElementException.
            StringTokenizer tokens = new StringTokenizer(encodedText,
                                                "^");

            String address = tokens.nextToken();
            String contactName = StringUtils.concatTokens(tokens);

            mAddressingParent.addButton(contactName, address);
        }
    }

    protected boolean hasText() {

        boolean result = false;

        Editable edit = getText();
        if (edit != null) {
            String text = edit.toString();
            if (!StringUtils.isEmpty(text)) {
                result = true;
            }
        }
        return result;
    }

    protected void closeCursor() {
        // changeCursor(null) closes the adapter's current cursor and leaves it without data.
        if (mAddressAdapter != null) {
            mAddressAdapter.changeCursor(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performCompletion() {
        // A position of -1 makes the private overload fall back to the current list selection.
        performCompletion(null, -1, -1);
    }

    /**
     * An item from the auto completed drop down list was picked.
     */
    private void performCompletion(View selectedView,int position, long id) {

        // A click passes a real position; the keyboard path has none and uses the highlighted row.
        if (position < 0) {
            position = getListSelection();
        }

        if (position < 0) {
            Log.w(TAG, "Could not perform completion for position: " + position);
        } else {

            final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            final boolean fullscreenMode = (imm != null && imm.isFullscreenMode());

            // A button is added only while the list is showing or the IME is in fullscreen mode.
            // The drop-down is dismissed in either case.
            if (isPopupShowing() || fullscreenMode) {
                addContactButton(mAddressAdapter.getEncodedString(position));
            }

            dismissDropDown();
        }
    }
}
