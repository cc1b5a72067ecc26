package com.motorola.contextual.address;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.motorola.contextual.smartrules.R;

import java.util.ArrayList;

/**
 * Static helpers over the ContactsContract phone data; callers own every cursor returned and must
 * close it.
 */
public class AddressPhoneRawContactsInterface {

    /**
     * A single quote is used both to delimit the SQL literal and, doubled, to escape quotes inside
     * the name.
     */
    private static final String QUOTE = "'";

    private static final String EQUALS = " = ";

    private static final String VISIBLE = "=1";

    private static final String TRIM_END = "))";

    /**
     * Wraps the column so stray leading and trailing spaces in stored names still match; pairs
     * with TRIM_END.
     */
    private static final String TRIM_START = "LTRIM(RTRIM(";

    /**
     * getName, getPhoneViewString, convertToPhoneString and getDataMimeType read their columns by
     * name, so removing a column here makes them throw IllegalArgumentException.
     */
    private static final String[] PHONE_PROJECTION = new String[] {
        Phone._ID,
        Phone.MIMETYPE,
        Phone.DISPLAY_NAME_PRIMARY,
        Phone.CONTACT_ID,
        Phone.NUMBER,
        Phone.TYPE,
        Phone.DATA1
    };

    private static final String TAG = AddressPhoneRawContactsInterface.class.getSimpleName();

    private AddressPhoneRawContactsInterface() {

    }

    /**
     * GET NAME from the passed in cursor. The cursor must be in the
     * phoneCursors form.
     *
     * @param cursor
     *            raw contacts phonecursor object
     * @return display_name
     */
    private static final String getName(Cursor cursor) {

        // Throws IllegalArgumentException if the cursor lacks DISPLAY_NAME_PRIMARY; the cursor
        // must already sit on a row.
        return cursor != null ? cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME_PRIMARY)) : null;
    }

    /**
     * Perform a query against the raw contact database using the passed in string. Sort by
     * DISPLAY_NAME_PRIMARY column
     *
     * @param nameOrPhone
     *            - String to be used in query
     * @param context
     *            - Context used to get content provider
     * @return cursor object populated with data from query of nameOrPhone Cursor object or null if
     *         nameOrPhone is null
     */
    public static final Cursor queryPhonableByNameOrPhone(String nameOrPhone, Context context) {

        Cursor cursor = null;

        if (nameOrPhone != null) {
            // Keeps only numbers whose contact is in a visible group, as the clause
            // "in_visible_group=1".
            final String where = Phone.IN_VISIBLE_GROUP + VISIBLE;
            // The text is appended encoded as one path segment, so the provider matches it against
            // names and numbers alike.
            Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(nameOrPhone));
            cursor = context.getContentResolver().query(uri, PHONE_PROJECTION, where, null,
                    Phone.DISPLAY_NAME_PRIMARY);
        }
        return cursor;
    }

    /**
     * Return a string containing the details of the contact/phone cursor
     *
     * @param cursor
     *            the cursor - must contain ContactsContract.CommonDataKinds.PhoneCursors
     * @param context
     *            the context.
     * @return the string with name, type and number, or null if the cursor is null
     */
    public static final CharSequence getPhoneViewString(Cursor cursor, Context context) {

        CharSequence str = null;

        if (cursor != null) {
            // The value read here is the display name, not the number; it is passed as the first,
            // name, argument below.
            String name = getName(cursor);
            String type = getPhoneResourceStringFromType(
                    cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE)), context);
            // NUMBER is shown as the display text; the cursor must hold PHONE_PROJECTION's
            // columns.
            String display = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            boolean isFullScreenMode = (imm != null) && imm.isFullscreenMode();
            // True when no hardware keyboard is exposed; only then, together with a full-screen
            // IME, is the single-line form used.
            boolean hardKeyboardHidden = (context.getResources().getConfiguration().hardKeyboardHidden ==
                    Configuration.HARDKEYBOARDHIDDEN_YES);



            if (isFullScreenMode && hardKeyboardHidden) {
                str = AddressUtils.getPhoneTypeStringInFullScreen(context, name, type, display);
            } else {
                str = AddressUtils.getPhoneTypeString(context, name, type, display);
            }

        }
        return str;
    }

    /**
     * FUNCTION to translate the numbers from ContactsContract.CommonDataKinds.Phone.TYPE_XXX into
     * meaningful resource
     *
     * @param type
     *            ContactsContract.CommonDataKinds.Phone.TYPE_XXX
     * @return resource id containing a String. The "other" string if the type is not found
     */
    public static final int getPhoneResourceIdFromType(int type) {

        // Unknown codes, including TYPE_OTHER, fall through to the "other" label, so the result is
        // always a valid resource id.
        switch (type) {

            case CommonDataKinds.Phone.TYPE_CAR:
                return R.string.contacts_details_car;
            case CommonDataKinds.Phone.TYPE_CALLBACK:
                return R.string.contacts_details_callback;
            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                return R.string.contacts_details_company_main;
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
                return R.string.contacts_details_homefax;
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
                return R.string.contacts_details_workfax;
            case CommonDataKinds.Phone.TYPE_HOME:
                return R.string.contacts_details_home;
            case CommonDataKinds.Phone.TYPE_ISDN:
                return R.string.contacts_details_isdn;
            case CommonDataKinds.Phone.TYPE_MAIN:
                return R.string.contacts_details_main;
            case CommonDataKinds.Phone.TYPE_MMS:
                return R.string.contacts_details_mms;
            case CommonDataKinds.Phone.TYPE_MOBILE:
                return R.string.contacts_details_mobile;
            case CommonDataKinds.Phone.TYPE_OTHER_FAX:
                return R.string.contacts_details_other_fax;
            case CommonDataKinds.Phone.TYPE_PAGER:
                return R.string.contacts_details_pager;
            case CommonDataKinds.Phone.TYPE_RADIO:
                return R.string.contacts_details_radio;
            case CommonDataKinds.Phone.TYPE_TELEX:
                return R.string.contacts_details_telex;
            case CommonDataKinds.Phone.TYPE_TTY_TDD:
                return R.string.contacts_details_tty_tdd;
            case CommonDataKinds.Phone.TYPE_WORK:
                return R.string.contacts_details_work;
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                return R.string.contacts_details_work_mobile;
            case CommonDataKinds.Phone.TYPE_WORK_PAGER:
                return R.string.contacts_details_work_pager;
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                return R.string.contacts_details_custom;
            case CommonDataKinds.Phone.TYPE_ASSISTANT:
                return R.string.contacts_details_assistant;

            case CommonDataKinds.Phone.TYPE_OTHER:
            default:
                return R.string.contacts_details_other;

        }
    }

    /**
     * Convenience method to get a String resource from a type.
     *
     * @param type
     *            ContactsContract.CommonDataKinds.Phone.TYPE_XXX
     * @param context
     *            - context used getting resources via getResources.getString
     * @return String associated with resource. null if context passed to this function is null
     * @see #getPhoneResourceIdFromType(int)
     */
    public static final String getPhoneResourceStringFromType(int type, Context context) {

        return context == null ? null : context.getResources().getString(
                getPhoneResourceIdFromType(type));
    }

    /**
     * Builds a "number^display name" string from the current cursor row.
     *
     * @param cursor phone cursor
     * @return the encoded string, or null if the cursor is null
     */
    public static final String convertToPhoneString(Cursor cursor) {
        String str = null;

        if (cursor != null) {
            // A null column is written as the text "null"; a "^" inside the number or name would
            // make the split ambiguous.
            str = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DATA1)) + "^"
                    + cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME_PRIMARY));
        }

        return str;
    }

    /**
     * Looks up a contact by phone number.
     *
     * @param phoneNumber number to look up
     * @param context context used to get the content resolver
     * @return a cursor positioned on the first match, or null if there is none
     */
    public static Cursor getPhoneCursorForContactNumber(String phoneNumber, Context context) {
        Cursor phoneCursor = null;

        if (phoneNumber != null) {
            // PhoneLookup has no DISPLAY_NAME_PRIMARY column; readers of this cursor must ask for
            // a column that is in this projection.
            final String[] PHONE_PROJ = {
                    PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME
            };
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            try {
                phoneCursor = context.getContentResolver().query(uri, PHONE_PROJ, null, null, null);
                if (phoneCursor != null) {
                    // An empty result is closed here so callers only ever receive a cursor already
                    // on its first row, or null.
                    if (phoneCursor.moveToFirst()) {
                        return phoneCursor;
                    } else {
                        phoneCursor.close();
                        phoneCursor = null;
                    }
                } else {
                    Log.e(TAG, "Cursor open failed");
                }

            } catch (IllegalArgumentException e) {

                // Closes any cursor opened before the throw so it does not leak on the error path.
                if (phoneCursor != null) {
                    phoneCursor.close();
                    phoneCursor = null;
                }
                Log.w(TAG, " Exception received " + e.toString());
            }
        }

        return phoneCursor;
    }

    /**
     * Exact, whitespace-trimmed match on display name; returns a cursor on the first row, ordered
     * by name, or null when none match or the query fails.
     */
    public static Cursor getPhoneCursorForContactName(String contactName, Context context) {

        Cursor phoneCursor = null;

        if (contactName != null) {
            // Doubling each quote keeps names like O'Brien from ending the SQL string literal
            // early.
            contactName = contactName.replaceAll(QUOTE, QUOTE + QUOTE);
            final String[] PHONE_PROJNAME = {
                    Phone._ID, Phone.DATA1, Phone.DISPLAY_NAME_PRIMARY, Phone.TYPE
            };

            // Builds a clause like LTRIM(RTRIM(display_name)) = 'Ann Lee'.
            final String where = TRIM_START +
                    Phone.DISPLAY_NAME_PRIMARY + TRIM_END + EQUALS + QUOTE + contactName + QUOTE;

            try {
                phoneCursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJNAME,
                        where, null, Phone.DISPLAY_NAME_PRIMARY);
                if (phoneCursor != null) {
                    if (phoneCursor.moveToFirst()) {
                        return phoneCursor;
                    } else {
                        phoneCursor.close();
                        phoneCursor = null;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while populating numbers to addressing widget");
                if (phoneCursor != null) {
                    phoneCursor.close();
                    phoneCursor = null;
                }
            }
        }
        return phoneCursor;
    }

    public static String getContactDisplayName(String phoneNumber, Context context) {

        String contactDisplayName = null;

        if (phoneNumber != null) {
            Cursor phoneCursor = getPhoneCursorForContactNumber(phoneNumber, context);

            if (phoneCursor != null) {
                // Reads DISPLAY_NAME_PRIMARY from a PhoneLookup cursor whose projection names
                // DISPLAY_NAME.
                contactDisplayName = phoneCursor
                        .getString(phoneCursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME_PRIMARY));
                phoneCursor.close();
                phoneCursor = null;
            }
        }
        return contactDisplayName;
    }

    public static String getContactPhoneNumber(String contactName, Context context) {

        String contactPhoneNumber = null;

        if (contactName != null) {
            // Only the first match by name order is used when several contacts share the name.
            Cursor phoneCursor = getPhoneCursorForContactName(contactName, context);

            if (phoneCursor != null) {
                contactPhoneNumber = phoneCursor.getString(phoneCursor
                        .getColumnIndexOrThrow(Phone.DATA1));
                phoneCursor.close();
                phoneCursor = null;
            }
        }
        return contactPhoneNumber;
    }

    /*
     * Collects the numbers and their type strings of the contact with the given name.
     */
    public static ArrayList<AddressUtils.ContactDetails> getAllPhoneNumbers(String contactName, Context context) {

        ArrayList<AddressUtils.ContactDetails> addressList = null;
        Cursor phoneCursor = null;

        if (contactName != null) {
            addressList = new ArrayList<AddressUtils.ContactDetails>();

            try {
                // This helper already moved to the first row; moveToFirst below repeats that
                // before iterating.
                phoneCursor = getPhoneCursorForContactName(contactName, context);
                if (phoneCursor == null) {
                    Log.e(TAG," Cursor creation failed for getPhones()");
                } else if (phoneCursor.moveToFirst()) {
                    int numberIndex = phoneCursor.getColumnIndexOrThrow(Phone.DATA1);
                    int typeIndex = phoneCursor.getColumnIndexOrThrow(Phone.TYPE);

                    // Steps by count rather than by moveToNext's result, so each row from the
                    // first to the last is read exactly once.
                    for (int i = 0; i < phoneCursor.getCount(); i++) {
                        AddressUtils.ContactDetails nameNumber = new AddressUtils.ContactDetails();
                        nameNumber.number = phoneCursor.getString(numberIndex);
                        nameNumber.type = getPhoneResourceStringFromType(
                                phoneCursor.getInt(typeIndex), context);
                        addressList.add(nameNumber);
                        phoneCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
        }

        return addressList;
    }

    /**
     * Reads the mime type of the row at the given position.
     *
     * @param phoneCursor cursor containing the mimetype column
     * @param index position of the row
     * @return the mime type, or null if the cursor is null or has no such column
     */
    public static String getDataMimeType(Cursor phoneCursor, int index) {

        String dataMimeString = null;
        try {
            if (phoneCursor != null) {
                // The move's result is unchecked; an out-of-range index makes getString throw,
                // which is not caught here.
                phoneCursor.moveToPosition(index);
                dataMimeString = phoneCursor.getString(phoneCursor
                        .getColumnIndexOrThrow(Phone.MIMETYPE));
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " Exception received " + e.toString());
        }
        return dataMimeString;
    }

}
