/*
 * Represents one address chip inside an AddressingLayout as a Button. It holds a display label, an
 * optional contact name and a list of numbers with separators stripped, and marks entries that
 * resolve to no contact or number with error backgrounds and "? "-prefixed text. Edit and Delete
 * come from a long-press context menu. Edit opens either a multi-choice dialog of the contact's
 * numbers or an EditAddress dialog, whose onDone, onRemove and onCancel callbacks, like the Save
 * button, update, replace or remove the chip through the parent layout. Focus changes swap the
 * background and notify the parent.
 */
package com.motorola.contextual.address;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;

import com.motorola.contextual.commonutils.StringUtils;
import com.motorola.contextual.smartrules.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class AddressButton extends Button
    implements EditAddress.OnDoneEdit, EditAddress.OnRemoveEdit, EditAddress.OnCancelEdit {

    /**
     * Name of this class
     */
    private static final String TAG = AddressButton.class.getSimpleName();


    /**
     * general exception text
     */
    private static final String EXCEPTION_STRING = "Parent cannot be null";
    /**
     * Numbers are stored with separators stripped by setNumber and setContact; the list's size
     * also sets how many times addNames adds the name.
     */
    protected ArrayList<String> mNumbers = new ArrayList<String>();
	/**
	 * Null for chips built from plain text; a non-null name selects the contact-number dialog in
	 * handleEdit and becomes the context-menu header.
	 */
	private String mName = null;
    private String mCountText = "";
    /**
     * Starts at 1, so the first setLabelAddressWithCountText call shows "(2)".
     */
    private int mCountNumber = 1;
    protected float mFontSize = 14.5f;

    private String mLabelAddress; //the actual address provided by call

    //True if Resource for focus is set;
    protected boolean mHasFocusedBackground = false;

    /**
     * Receives focus callbacks and performs every removal, replacement and relayout of chips.
     */
    protected AddressingLayout mAddressingParent;

    /**
     * Item ids added in the context menu and matched in MenuClickListener.
     */
    protected final int MENU_EDIT = 1;
    protected final int MENU_DELETE = 2;

    /**
     * The dialog currently shown; callbacks clear it so that cleanUpDialogs dismisses only a
     * dialog still open.
     */
    protected Dialog mEditDialog = null;


    /**
     * True only while handleEdit runs; the dialogs it opens do not block, so the flag is false
     * again before the user answers them.
     */
    protected boolean mHandlingLongClick = false;

    private Context mContext;

    /**
     * Only this constructor makes the chip long-clickable and attaches the Edit/Delete context
     * menu; the other two constructors do neither.
     */
    protected AddressButton(Context context, AddressingLayout parent) {
        super(context, null, 0);
        mContext = context;
        init(parent);
        setLongClickable(true);
        setOnCreateContextMenuListener(mMenuCreateListener);
    }


    protected AddressButton(Context context, AttributeSet attrs, AddressingLayout parent) {
        super(context, attrs);
        mContext = context;
        init(parent);
    }


    protected AddressButton(Context context, AttributeSet attrs,
            int defStyle, AddressingLayout parent) {
        super(context, attrs, defStyle);
        mContext = context;
        init(parent);
    }

    /**
     * Rejects a null parent with IllegalArgumentException, because the focus handlers and edit
     * callbacks call the parent without checking it.
     */
    private void init(AddressingLayout parent) {
        if (parent == null) {
            throw new IllegalArgumentException(EXCEPTION_STRING);
        }

        mAddressingParent = parent;
        setTextSize(mFontSize);

        setTextColor(Color.WHITE);
        setRegularBackgroundState();

        setFocusableInTouchMode(true);

        //Align text in the center
        setGravity(Gravity.CENTER);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if (gainFocus) {
                    handleGainFocus();
                } else {
                    handleLooseFocus();
                }
            }
        });

    }

    /**
     * Picks the edit dialog. With name "555-1234" and numbers ["5551234"], the stripped name
     * matches the first number, so the plain-text editor opens; with name "Ann" and numbers
     * ["5551234"], the contact-number dialog opens. A chip with numbers but a null name gets no
     * dialog.
     */
    public void handleEdit() {

        mHandlingLongClick = true;
        String formattedName = PhoneNumberUtils.stripSeparators(mName);

        //If the Button is created from a plain number or text
        if(mNumbers == null
                || mNumbers.size() == 0
                || (mNumbers.get(0) != null && formattedName != null
                                && formattedName.equals(mNumbers.get(0)))) {
            handleTextLongButtonClick();
        } else {
            if (mName != null) {
                handleNameLongButtonClick();
            }
        }
        mHandlingLongClick = false;

    }

    /**
     * getPhones must run first because it fills mPhones and mSelectedPhones, which the dialog
     * reads. If the contact has no numbers, both become empty, and Save removes the chip.
     */
    protected void handleNameLongButtonClick() {
        getPhones(mName);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mName)
            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Save removes the whole chip through onRemove when no number is left checked;
                    // otherwise onEdited rebuilds the chip from the checked entries.
                    boolean finalSelected = false;
                    for(int i=0; i<mSelectedPhones.length;i++) {
                        if(mSelectedPhones[i]){
                            finalSelected = true;
                            break;
                         }
                    }
                    if(finalSelected)
                        onEdited();
                    else {
                        onRemove(mName);
                    }
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            })
            .setMultiChoiceItems(mPhones, mSelectedPhones,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton, boolean isChecked) {
                            // Writes each toggle back into the array that onEdited later reads.
                            mSelectedPhones[whichButton] = isChecked;
                    }
                });
        mEditDialog = builder.create();
        mEditDialog.show();
    }

    /**
     * Filled by getPhones; index i in mPhones, mSelectedPhones and mContactDetails always refers
     * to the same contact number.
     */
    private CharSequence[] mPhones = null;
    private boolean[] mSelectedPhones;
    private ArrayList<AddressUtils.ContactDetails> mContactDetails = null;

    /**
     * Builds the dialog entries for a contact. When the lookup returns null, it only logs, and the
     * arrays keep whatever an earlier call left in them.
     */
    private void getPhones(String contact) {
        mContactDetails = AddressPhoneRawContactsInterface.getAllPhoneNumbers(contact, mContext);
        if(mContactDetails == null)
            Log.e(TAG, " No phone numbers for this contact ");

        else {
            mPhones = new CharSequence[mContactDetails.size()];
            for(int i=0; i<mContactDetails.size(); i++) {
                StringBuilder sb = new StringBuilder();
                // Each entry reads as number followed by its type in parentheses.
                sb.append(mContactDetails.get(i).number).append(" (")
                .append(mContactDetails.get(i).type).append(")");
                mPhones[i] = sb.toString();
            }
            mSelectedPhones = new boolean[mContactDetails.size()];
            // just to make sure
            for(int i = 0; i < mSelectedPhones.length; i ++) {
                mSelectedPhones[i] = false;
            }

            // Pre-checks the contact numbers this chip already holds, comparing stripped forms: a
            // stored "5551234" checks a contact entry "555-1234".
            for(int i=0; i<mNumbers.size(); i++) {
                for(int j=0; j<mContactDetails.size(); j++) {

                    String phoneNumber = PhoneNumberUtils.stripSeparators(mContactDetails.get(j).number);
                    if(phoneNumber != null && phoneNumber.equals(mNumbers.get(i)) )
                        mSelectedPhones[j] = true;
                }
            }
        }

    }

    protected void handleTextLongButtonClick() {
        // This chip serves as the done, remove and cancel listener of the text editor.
        mEditDialog = new EditAddress(getLabelAddress(), mContext, this, this, this, mAddressingParent);
        mEditDialog.show();
    }

    protected void handleDelete() {
        mAddressingParent.removeFocusedButton();
    }

    /**
     * Error chips contribute nothing; otherwise each stored number is passed to
     * AddressUtils.addAddress with false as its last argument.
     */
    protected void addNumbers(List<String> myArrayList) {
        if (!mHasErrorText && mNumbers != null) {
            for (int i = 0; i < mNumbers.size(); i++) {
                AddressUtils.addAddress(myArrayList, mNumbers.get(i), false);
            }
        }
    }

    protected void addNames(ArrayList<String> myArrayList) {
        addNames(myArrayList, true);
    }

    /**
     * Adds the name once per stored number, so a chip with three numbers passes the name three
     * times, leaving duplicateNames to decide repeats; error chips add nothing.
     */
    protected void addNames(ArrayList<String> myArrayList,
            boolean duplicateNames) {
        if (!mHasErrorText) {
            for (int i = 0; i < mNumbers.size(); i++) {
                AddressUtils.addAddress(myArrayList, mName,
                        duplicateNames);
            }
        }
    }

    /**
     * The width is the measured text plus left and right padding only.
     */
    protected int getButtonWidth() {
        int textWidth = (int) getPaint().measureText(getText().toString());
        int buttonWidth = getPaddingLeft() + textWidth + getPaddingRight();
        return buttonWidth;
    }

    protected void setBackground(int id) {
        setBackgroundDrawable(getResources().getDrawable(id));
    }

    protected void handleGainFocus() {
        setGainFocusBackgroundState();
        mAddressingParent.onGainFocus(this);
    }

    protected void handleLooseFocus() {
        setRegularBackgroundState();
        mAddressingParent.onFocusLost(this);
    }

    /**
     * The flag is recorded so that updateBackground can choose the matching drawable again after
     * mHasErrorText changes.
     */
    protected void setGainFocusBackgroundState() {
        setGainFocusBackground();
        mHasFocusedBackground = true;
    }

    protected void setGainFocusBackground() {
        if (mHasErrorText) {
            setBackground(R.drawable.msg_aw_button_error_focus_background);
        } else {
            setBackground(R.drawable.msg_aw_button_focus_background);
        }
    }


    public void setRegularBackgroundState() {
        setRegularBackground();
        mHasFocusedBackground = false;
    }

    protected void setRegularBackground() {
        if (mHasErrorText) {
            setBackground(R.drawable.msg_aw_button_error_background);
        } else {
            setBackground(R.drawable.msg_aw_button_background);
        }
    }

    /**
     * Reapplies the focused or regular drawable after the error state changes, without changing
     * focus.
     */
    private void updateBackground() {
        if (mHasFocusedBackground) {
            setGainFocusBackground();
        } else {
            setRegularBackground();
        }
    }

    public boolean hasFocusedBackground() {
        return mHasFocusedBackground;
    }

    /**
     * Returns 1 whatever the size of mNumbers.
     */
    public int getNumOfAddresses() {
        return 1;
    }


    /**
     * Nulls the parent view (if any)
     */
    protected void setParentToNull() {
        // The parent is cast to AddressRow, so this chip must only sit inside AddressRow
        // containers.
        ViewParent viewParent = this.getParent();
        if (viewParent != null) {
            ((AddressRow) this.getParent()).removeView(this);
        }
    }

    /**
     * Nulls the addressing parent
     */
    protected void setAddressingParentToNull() {
        mAddressingParent = null;
    }

    /**
     * Equality goes by name, ignoring case, when this chip has one, and otherwise by label
     * address; two chips with empty names and empty labels are equal only when they are the same
     * instance.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (null != o) {
            if (o == this) {
                ret = true;
            } else if (o instanceof AddressButton) {
                String nameText = getName();
                if (!StringUtils.isEmpty(nameText)) {
                    ret = nameText.equalsIgnoreCase(((AddressButton)o).getName());
                 } else {
                    String labelText = getLabelAddress();
                    if (null != labelText && !StringUtils.isEmpty(labelText)) {
                        ret = labelText.equalsIgnoreCase(((AddressButton) o).getLabelAddress());
                    }
                 }
            }
        }
        return ret;
    }


    /**
     * hashCode uses the class name plus what equals compares, the name or else the label, in
     * lower case, so chips that are equal by name hash alike.
     */
    @Override
    public int hashCode() {
        return getInstanceHashKey().hashCode();
    }


    /**
     * For a chip named "Ann", the key is "AddressButton:ann"; when both name and label are null,
     * the key ends in "null".
     */
    protected String getInstanceHashKey() {
        String className = getClass().getSimpleName() + ":";
        String key = StringUtils.isEmpty(mName) ? getLabelAddress() : mName;
        return className + (key == null ? null : key.toLowerCase());

    }

    /**
     * Compares, ignoring case, against the label with separators stripped; an empty address never
     * matches.
     */
    protected boolean hasAddress(String address) {
        return (StringUtils.isEmpty(address)) ? false :
            address.equalsIgnoreCase(getLabelAddress());
    }

    /**
     * The parent takes focus first, so that it can then move focus onto this chip.
     */
    protected void setFocusOnThis() {
        mAddressingParent.requestFocus();
        mAddressingParent.setFocusOnButton(this);
    }

    /**
     * Reports true when the lookup finds at least one number row for the name; the lookup gives
     * no cursor for an empty result.
     */
    private boolean contactExists(String name){

        boolean status = false;
        Cursor c = AddressPhoneRawContactsInterface.getPhoneCursorForContactName(name, mContext);
        if(c == null)
            Log.e(TAG, "Cursor open failed");
        else {
            status = true;
            c.close();
        }
        return status;
    }

    /**
     * Rebuilds the numbers from the checked entries in dialog order. Two checked numbers for "Ann"
     * give the label "Ann(2)"; one gives "Ann". It also clears the error state.
     */
    private void onEdited() {
          mNumbers.clear();

          for(int i=0; i < mSelectedPhones.length; i++) {
              if(mSelectedPhones[i]){
                  setNumber(mContactDetails.get(i).number);
              }
          }
          mCountNumber = mNumbers.size();
          if(mNumbers.size()>1)
              mLabelAddress = formatLabelText(mName) + "(" + mCountNumber + ")";
          else
              mLabelAddress = formatLabelText(mName);

          setText(mLabelAddress);
          mHasErrorText = false;
          updateBackground();
          mEditDialog = null;
     }

    /**
     * Text of the form "number^name" becomes a new chip. "5551234^Ann" gives number "5551234", and
     * concatTokens joins the remaining tokens into the name. Text with fewer than two tokens, or a
     * NumberFormatException, goes to handleDone instead; empty text removes the chip.
     */
    public void onDone(String text) {

        if (StringUtils.isEmpty(text)) {
            mAddressingParent.removeFocusedButton();
            mEditDialog = null;
        } else if (text != null) {
            StringTokenizer tokens = new StringTokenizer(text, "^");

            // Fewer than two tokens
            if (tokens.countTokens() < 2) {
                handleDone(text);
            }

            else {
                try {
                    String number = tokens.nextToken();
                    String name = StringUtils.concatTokens(tokens);
                    addEditedButton(name, number);

                } catch (NumberFormatException nfe) {
                    handleDone(text);
                }
            }
        }
    }

    /**
     * Replaces this chip with whatever AddressUtils parses from the typed text, then relays out
     * and focuses the last chip.
     */
    private void addEditedButton(String address) {
        mAddressingParent.removeButton(this);
        AddressUtils.createButtonFromUserInput(address, mContext, mAddressingParent);
        mAddressingParent.relayoutButtonsWithoutSettingFocus();
        mAddressingParent.setFocusOnLastButton();

    }

    /**
     * This path does not clear mEditDialog.
     */
    private void addEditedButton(String name, String pNum) {
        mAddressingParent.removeButton(this);

        mAddressingParent.addButton(name, pNum);
        mAddressingParent.relayoutButtonsWithoutSettingFocus();
        mAddressingParent.setFocusOnLastButton();
    }

    /**
     * A null contact is ignored, and the dialog reference is kept.
     */
    public void onRemove(String contact) {

        if (contact != null) {
            mAddressingParent.removeFocusedButton();
            mEditDialog = null;
        }
    }

    public void onCancel() {
        mEditDialog = null;
    }

    /**
     * Unchanged or empty text keeps the chip and only resets its row width. The whole layout is
     * relaid out only when the row's previous width exceeded the layout width. Changed text
     * replaces the chip.
     */
    private void handleDone(String text) {

        boolean changed = false;
        String oldAddress = getLabelAddress();
        if (!StringUtils.isEmpty(text)) {
            if (!text.equals(oldAddress)) {
                changed = true;
            }
        }
        if (!changed) {
            AddressRow buttomRow = (AddressRow) getParent();
            if (null != buttomRow) {
                int prevRowWidth = buttomRow.resetWidth();
                // if the resetting the width pushed button to another line,
                // re create the layout
                if (null != mAddressingParent) {

                    int newLayoutWidth = mAddressingParent.getLayoutWidth();
                    if (prevRowWidth > newLayoutWidth) {
                        mAddressingParent.relayoutButtons();
                    }
                }
            }
        } else if (changed) {
            addEditedButton(text);

        }
        mEditDialog = null;
    }

    /**
     * Dismisses and forgets an open edit dialog; it does nothing when none is tracked.
     */
    protected void cleanUpDialogs() {
        if (null != mEditDialog) {
            mEditDialog.dismiss();
            mEditDialog = null;
        }
    }


    protected Dialog getEditDialog() {
        return mEditDialog;
    }


    /**
     * Unknown item ids return false, leaving the click unhandled.
     */
    private final class MenuClickListener implements MenuItem.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean successful = true;
            switch (item.getItemId()) {
                case MENU_EDIT:
                    handleEdit();
                    break;

                case MENU_DELETE:
                    handleDelete();
                    break;

                default:
                    successful = false;
                    break;
            }
            return successful;
        }
    }

    /**
     * Moves focus to this chip, clears any existing menu items, and uses the name, or else the
     * label, as the header.
     */
    private final OnCreateContextMenuListener mMenuCreateListener =
        new OnCreateContextMenuListener() {

        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            // Set the parent as Focused because the
            // AddressingParent is already in FocusedArea
            setFocusOnThis();
            AddressUtils.clearMenu(menu);
            MenuItem.OnMenuItemClickListener l = new MenuClickListener();

            if(mName != null) // button is created from name
                menu.setHeaderTitle(mName);
            else
                menu.setHeaderTitle(getLabelAddress());

            menu.add(0, MENU_EDIT, 0, R.string.edit).setOnMenuItemClickListener(l);
            menu.add(0, MENU_DELETE, 0, R.string.delete).setOnMenuItemClickListener(l);
        }
    };

    public ArrayList<String> getNumbers() {
        return mNumbers;
    }

    public String getName() {
        return mName;
    }

    /**
     * Labels that AddressUtils treats as messagable numbers come back with separators stripped, so
     * comparisons and hashing see digits only.
     */
    public String getLabelAddress() {
        String label = mLabelAddress;

        if (AddressUtils.isMessagableNumber(label)) {
            label = PhoneNumberUtils.stripSeparators(label);
        }
        return label;
    }

    /**
     * Trims the text and, for a messagable number, formats it with PhoneNumberUtils.formatNumber.
     */
    protected String formatLabelText(String text) {
        String labelAddress = text.trim();

        // if it's a valid number, format it.
        if (AddressUtils.isMessagableNumber(labelAddress)) {
            labelAddress = PhoneNumberUtils.formatNumber(labelAddress);
        }
        return labelAddress;
    }

    /**
     * Call after setContact or setNumber, since the checks read mNumbers. An unknown non-number
     * gets an error. An existing contact whose first number is not messagable gets an error, and
     * that entry becomes both name and label. An existing contact with no first number also gets
     * an error. A plain number clears the error; an existing contact with a valid first number
     * leaves the flag unchanged.
     */
    protected void setLabelAddress(String address) {

       if (!StringUtils.isEmpty(address)) {

            mLabelAddress = formatLabelText(address);
            setText(mLabelAddress);
            boolean contactExists = contactExists(address);

            if (!contactExists && !AddressUtils.isMessagableNumber(address)) {
                mHasErrorText = true;
                setText(getErrorString(mContext, getLabelAddress()), BufferType.SPANNABLE);
            } else if (contactExists) {
                if (null != mNumbers && 0 != mNumbers.size()
                        && null != mNumbers.get(0)
                        && !AddressUtils.isMessagableNumber(mNumbers.get(0))) {
                    mHasErrorText = true;
                    mLabelAddress = mName = mNumbers.get(0);
                    setText(getErrorString(mContext, mNumbers.get(0)), BufferType.SPANNABLE);
                }

                else if (null == mNumbers
                            || (null != mNumbers && 0 == mNumbers.size())
                            || (null != mNumbers && null == mNumbers.get(0))) {
                        mHasErrorText = true;
                        setText(getErrorString(mContext,getLabelAddress()), BufferType.SPANNABLE);
                }
            }

            else {
                mHasErrorText = false;
            }

        updateBackground();
        }
    }

    /**
     * The counter is incremented first, so the first call turns "Ann" into "Ann(2)". The combined
     * text is then passed through formatLabelText.
     */
    protected void setLabelAddressWithCountText(String address){
        if (!StringUtils.isEmpty(address)) {
            mCountNumber++;
            mCountText = "("+mCountNumber+")";
            mLabelAddress = formatLabelText(address + mCountText);
            setText(mLabelAddress);
            mHasErrorText = false;
            updateBackground();
        }
    }

    /**
     * Only the "? " prefix carries the error style: the span ends exclusive, so the address
     * appended afterwards stays outside it. A null context or an empty address gives "".
     */
    public static CharSequence getErrorString(Context context, String displayAddress) {
        CharSequence ret = "";
        if (null != context && !StringUtils.isEmpty(displayAddress)) {
            TextAppearanceSpan tas = new TextAppearanceSpan(context, R.style.AddressTxtError);
            SpannableStringBuilder spannableString = new SpannableStringBuilder("? ");
            ret = spannableString;
            spannableString.setSpan(tas, 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (null != displayAddress) {
                spannableString.append(displayAddress);
            }
        }

        return ret;
    }

    /**
     * Selects the error drawables and keeps this chip out of addNumbers and addNames.
     */
    protected boolean mHasErrorText = false;

    protected void setNumber(String numberString) {
        mNumbers.add(PhoneNumberUtils.stripSeparators(numberString));
    }

    protected void setContact(String name, String number) {
        // The name must be non-null; it is trimmed before storing, and the number is stored with
        // separators stripped.
        mName = name.trim();
        mNumbers.add(PhoneNumberUtils.stripSeparators(number));
    }
}
