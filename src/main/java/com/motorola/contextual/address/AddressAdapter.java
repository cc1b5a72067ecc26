/*
 * Supplies contact suggestions to the autocomplete field and turns a picked row back into an
 * encoded address. runQueryOnBackgroundThread trims the typed text and queries
 * AddressPhoneRawContactsInterface for contacts matching by name or phone. newView and bindView
 * fetch each row's display string through getViewString, split it at the first newline, and show
 * the non-empty parts. getEncodedString turns the row at a picked position into a phone string,
 * but only for phone data rows. The split results live in mContactName and mContactInfo, which
 * every split overwrites, so they are read right after splitting.
 */
package com.motorola.contextual.address;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.contextual.commonutils.StringUtils;
import com.motorola.contextual.smartrules.R;

/**
 * This class is to handle the bridge between the suggested text entries
 * and the UI.
 *
 * @see <code>AutoCompleteTextView</code>
 */
public class AddressAdapter extends CursorAdapter implements Filterable {

    private static final String TAG = AddressAdapter.class.getSimpleName();
    private Context mContext;
    private AddressingLayout mAddressingParent;
    /**
     * Scratch results of splitContactDetails, reset on every call and read at once by
     * setPropertiesOnTextView and bindView.
     */
    private CharSequence mContactName= "";
    private CharSequence mContactInfo= "";

    /**
     * Passing false turns off the adapter's automatic requery, so new results arrive only through
     * the filter query and changeCursor.
     */
    public AddressAdapter(Context context, Cursor c, AddressingLayout addressingWidget) {
        super(context, c, false);
        mContext = context;
        mAddressingParent = addressingWidget;
    }

    /**
     * Override this method for customizing the view of each entry
     * in the suggestion box.
     * {@inheritance}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with the addressing layout's context and no parent view, so the row is not
        // attached here.
        LinearLayout view = (LinearLayout) LayoutInflater.from(
                mAddressingParent.getContext()).inflate(R.layout.address_autocomplete, null);
        TextView contactNameTextView = (TextView) view.findViewById(R.id.msg_aw_search_result_textview_contact_name);
        TextView contactInfoTextView = (TextView) view.findViewById(R.id.msg_aw_search_result_textview_contact_info);
        // The row is filled here as well as in bindView, so a fresh view shows text even before
        // binding.
        CharSequence contactDetails = getViewString(cursor);
        setPropertiesOnTextView(contactNameTextView,contactInfoTextView,contactDetails);
        return view;
    }

    /**
     * Splits at the first newline: "Ann\n555-1234" gives name "Ann" and info "555-1234". Null
     * input leaves both fields empty.
     */
    private void splitContactDetails(CharSequence contactDetails) {
        mContactName = "";
        mContactInfo = "";
        if(contactDetails != null){
            for(int i = 0; i < contactDetails.length(); i++){
                char ch = contactDetails.charAt(i);
                if (ch == '\n') {
                    mContactName = contactDetails.subSequence(0, i);
                    mContactInfo = contactDetails.subSequence(i+1, contactDetails.length());
                    return;
                }
            }
            // No line break: the whole text is contact info
            mContactInfo = contactDetails;
        }
    }

    private void setPropertiesOnTextView(
            TextView contactNameTextView, TextView contactInfoTextView, CharSequence contactDetails) {

        // Styling is applied only when a view is created; bindView never restyles, so recycled
        // rows keep these settings. Text size is in sp and padding in pixels.
        contactNameTextView.setTextColor(Color.WHITE);
        contactNameTextView.setTextSize(18);
        contactNameTextView.setGravity(Gravity.CENTER_VERTICAL);
        contactNameTextView.setPadding(5, 0, 15 , 0);

        splitContactDetails(contactDetails);

        // The name view is hidden unless the split found a non-empty name, for example for a bare
        // "555-1234".
        contactNameTextView.setVisibility(View.GONE);
        if (mContactName != null &&
                mContactName.length() > 0) {
            contactNameTextView.setText(mContactName);
            contactNameTextView.setVisibility(View.VISIBLE);
        }

        contactInfoTextView.setGravity(Gravity.CENTER_VERTICAL);
        contactInfoTextView.setPadding(5, 0, 15, 0);
        if (mContactInfo != null &&
                mContactInfo.length() > 0) {
            contactInfoTextView.setText(mContactInfo);
        }
    }

    /**
     * {@inheritance}
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Views that are not a LinearLayout are left untouched.
        if (view instanceof LinearLayout) {

            // Recycled views keep the previous row's text, so a row with an empty name or info
            // hides that view.
            TextView contactNameTextView = (TextView) view.findViewById(R.id.msg_aw_search_result_textview_contact_name);
            TextView contactInfoTextView = (TextView) view.findViewById(R.id.msg_aw_search_result_textview_contact_info);

            CharSequence contactDetails = getViewString(cursor);
            splitContactDetails(contactDetails);

            contactNameTextView.setVisibility(View.GONE);
            if (mContactName != null &&
                    mContactName.length() > 0) {
                contactNameTextView.setText(mContactName);
                contactNameTextView.setVisibility(View.VISIBLE);
            }

            contactInfoTextView.setVisibility(View.GONE);
            if (mContactInfo != null &&
                    mContactInfo.length() > 0) {
                contactInfoTextView.setText(mContactInfo);
                contactInfoTextView.setVisibility(View.VISIBLE);
            }
            // Only the parts that have content are shown again.
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the list of auto completions for searchString
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence searchString) {

       // Empty input returns a null cursor, which leaves the suggestion list empty.
       if (StringUtils.isEmpty(searchString)) {
            return null;
        }

        // Spaces are trimmed so that " Ann " and "Ann" run the same query.
        String strTrimmed = StringUtils.trimSpaces(searchString.toString());

        return AddressPhoneRawContactsInterface.queryPhonableByNameOrPhone(strTrimmed, mContext);
    }

    /**
     * Returns the encoded String for the entry that was selected from AutoCompleteTextBox
     */
    protected String getEncodedString(int position) {

        Cursor cur = getCursor();

        if (cur != null) {
            int count = cur.getCount();

            // An out-of-range position, or a null cursor, yields null.
            if (position >= 0  &&  position < count) {
                String mimeType = AddressPhoneRawContactsInterface.getDataMimeType(cur, position);

                // Only phone data rows produce an encoded string; any other mime type, including a
                // null one, yields null.
                boolean isPhoneNo = (mimeType != null &&
                                     mimeType.equals(ContactsContract.CommonDataKinds.Phone.
                                                     CONTENT_ITEM_TYPE));

                if (isPhoneNo) {
                    return AddressPhoneRawContactsInterface.convertToPhoneString(cur);
                }
            }
        }

        return null;
    }

    /**
     * {@inheritance}
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {

        // A null cursor gives an empty string rather than null. A failing getViewString can still
        // make this return null.
        CharSequence result = "";

        if (cursor == null) {
            return result;
        }

        return getViewString(cursor);
    }

    protected CharSequence getViewString(Cursor cursor) {

        CharSequence result = null;

        try {
            // An IllegalArgumentException is logged and null is returned; splitContactDetails
            // treats null as an empty name and empty info.
            result = AddressPhoneRawContactsInterface.getPhoneViewString(cursor, mContext);
        }
        catch (IllegalArgumentException iaexp) {
            Log.w(TAG, "IllegalArgumentException received "+ iaexp.toString());
        }

        return result;
    }
}
