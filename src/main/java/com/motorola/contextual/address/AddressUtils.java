/*
 * Helpers for the addressing widget: they tell whether typed text is a phone number once
 * separators are stripped, keep address lists with or without duplicates, build a
 * phone_numbers_equal SQL expression, and lay out the styled text shown for a phone suggestion.
 * createButtonFromUserInput connects these helpers to AddressPhoneRawContactsInterface. A numeric
 * entry is resolved to a contact name, and any other entry is resolved to a number through an
 * exact trimmed display-name match. The result becomes a button on the AddressingLayout.
 */
package com.motorola.contextual.address;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.ContextMenu;

import com.motorola.contextual.commonutils.StringUtils;
import com.motorola.contextual.smartrules.R;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Class defines methods that don't have repeated usage or views
 */
public class AddressUtils {




    /**
     * Regex character class matching ')', '(', '+', '.', space, '/' and '-'. cleanUpPhoneNumber
     * deletes every match, so "+1 (555) 010-2000" becomes "15550102000".
     */
    public static final String SPECIAL_CHAR = "[\\)\\(+. /-]";

    private AddressUtils() {

    }


    /**
     * Pattern matching a string made only of digits, used to check
     * whether an address is a messageable number
     */

    public static final Pattern NUMBER_PATTERN = Pattern.compile("[0-9]*");


    /**
     * The context is never read, so this returns the same result as isMessagableNumber for the
     * same string.
     */
    public static boolean isMessagableAddressUsingRegex(String addressString, Context context) {
        return isMessagableNumber(addressString);
    }

    public static boolean isMessagableNumber(String addressString) {

        // Separators are stripped first, so "555-0100" counts as a number and "Ann" does not. Text
        // that is empty before or after stripping, such as "()", yields false.
        return isNumber(cleanUpPhoneNumber(addressString));
    }

    public static String cleanUpPhoneNumber(String addressString){

        String cleanedUpNumber = "";

        if (StringUtils.isEmpty(addressString)) {
            return cleanedUpNumber;
        }

        // Separators are removed anywhere in the string, not only at the ends.
        return addressString.replaceAll(AddressUtils.SPECIAL_CHAR, "");
    }


    public static boolean isNumber(String numberString) {
        boolean isNumber = false;

        // The pattern "[0-9]*" also matches an empty string, so this early return keeps empty
        // input from counting as a number.
        if (StringUtils.isEmpty(numberString)) {
            return isNumber;
        }

        isNumber = NUMBER_PATTERN.matcher(numberString).matches();
        return isNumber;
    }

    public static void addAddress(List<String> addressList, String addressString) {

        // This overload keeps duplicates, so the same address can be added twice.
        addAddressInternal(addressList, addressString, true);
    }

    public static void addAddress(List<String> addressList, String addressString, boolean allowDuplicates) {

        addAddressInternal(addressList, addressString, allowDuplicates);
    }

    private static void addAddressInternal(List<String> addressList, String addressString,
            boolean allowDuplicates) {

        // A null list or an address that StringUtils reports as empty is ignored silently.
        if (addressList == null || StringUtils.isEmpty(addressString)) {
            return;
        }

        if (allowDuplicates) {
            addressList.add(addressString);
        } else {
            // Duplicates are found with List.contains, which uses equals. Only an exact string
            // match is skipped, so "555 0100" and "5550100" are both kept.
            if (!addressList.contains(addressString)) {
                addressList.add(addressString);
            }
        }

    }

    static public final String getPhoneNumbersEqual(
            String phoneNumber) {
        // Uses the data1 column, which holds the number in phone data rows.
        return getPhoneNumbersEqual("data1",phoneNumber);
    }

    static public final String getPhoneNumbersEqual(String col,
            String phoneNumber) {
        // Either input being empty gives back an empty string instead of an expression.
        if (TextUtils.isEmpty(col) || TextUtils.isEmpty(phoneNumber)) {
            return "";
        }

        // The number is trimmed and then escaped by StringUtils. The column name goes in as given.
        // For example, col "data1" and " 5550100 " produce phone_numbers_equal(data1,<escaped
        // 5550100>).
        return "phone_numbers_equal(" + col + "," + StringUtils.escapeSQLString(phoneNumber.trim()) + ")";
    }

    public static void clearMenu(ContextMenu menu) {
        if(menu != null) {
            menu.clear();
            menu.clearHeader();
        }
    }

    public static CharSequence getPhoneTypeString(Context context, String name, String type, String display) {

        CharSequence phoneTypeString= "";

        // Returns the empty string when context or display is null. Example: name "Ann", type
        // "Mobile" and display "555" give "Ann\nMobile 555", with the type style on 4..10 and the
        // number style on 11..14.
        if (context != null && display != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            if (!StringUtils.isEmpty(name)) {
                sb.append(name);
                sb.append('\n');
            }

            if (!StringUtils.isEmpty(type)) {
                sb.append(type + " ");
                final TextAppearanceSpan typeSpan = new TextAppearanceSpan(context, R.style.AddressPhoneType);
                // Finds the last occurrence, the type just appended, even when the name contains the
                // type text.
                int startPos = sb.toString().lastIndexOf(type);

                if (startPos >= 0) {
                    sb.setSpan(typeSpan, startPos, startPos + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


            }

            if (!StringUtils.isEmpty(display)) {
                sb.append(display);

                final TextAppearanceSpan displaySpan = new TextAppearanceSpan(context, R.style.ContactAddress);

                int startPos = -1;

                // When display differs from name, the first occurrence of display anywhere in the
                // builder gets the number style.
                if(!display.equals(name)) {
                    startPos = sb.toString().indexOf(display);
                } else if (!StringUtils.isEmpty(name) && sb.length() > name.length()){
                    // Skip the leading name, which equals the number
                    String tempStr = sb.toString();
                    tempStr =  tempStr.substring(name.length());
                    startPos = tempStr.indexOf(display);
                    if (startPos >= 0) {
                        startPos += name.length();
                    }
                }


                // If no occurrence was found, the text is left unstyled rather than failing.
                if (startPos >= 0) {
                    sb.setSpan(displaySpan, startPos, startPos + display.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            phoneTypeString = sb;
        }

        return phoneTypeString;
    }


    public static CharSequence getPhoneTypeStringInFullScreen(Context context, String name, String type, String display) {

        CharSequence phoneTypeString= "";

        // Produces one unstyled line such as "Ann - Mobile (555)", joined by
        // StringUtils.SPACE_CHAR. Without a name it gives just "(555)", and the type is shown only
        // when a name is present.
        if (context != null && display != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            if (!StringUtils.isEmpty(name)) {
                sb.append(name);

                if (!StringUtils.isEmpty(type)) {
                    sb.append(" - " + type);
                }

                sb.append(StringUtils.SPACE_CHAR);
            }

            sb.append("(");
            sb.append(display);
            sb.append(")");

            phoneTypeString = sb;
        }

        return phoneTypeString;
    }

    /**
     * This method abstracts the create button with name functionality outside of AddressView
     * @param
     *             1. inputText - name or number added by the user to the widget
     *             2. context
     *             3. addressingParent - AddressLayout used to create buttons
     */

    public static void createButtonFromUserInput(String inputText, Context context,
            AddressingLayout addressingParent) {

        if (isMessagableNumber(inputText)) {

            // Input that looks like a number is looked up as a number. A match gives a button
            // labelled with the contact's name that still carries the typed number.
            String displayName = AddressPhoneRawContactsInterface.getContactDisplayName(inputText, context);

            if (displayName != null) {
                addressingParent.addButton(displayName, inputText);
            }  else {
                AddressButton addressButton = addressingParent.addButton(inputText);
                // With no contact match, the typed number serves as both name and number of the
                // button.
                if(addressButton!=null) addressButton.setContact(inputText,inputText);
            }
        } else {
            // Any other input is treated as a name and matched against trimmed display names. The
            // first matching row supplies the number.
            String phoneNumber = AddressPhoneRawContactsInterface.getContactPhoneNumber(inputText,context);

            if (phoneNumber != null) {
                addressingParent.addButton(inputText, phoneNumber);
            } else {
                addressingParent.addButton(inputText);
            }
        }
    }


    /**
     * Filled by AddressPhoneRawContactsInterface.getAllPhoneNumbers. number comes from the data1
     * column, and type holds the localized label string for the phone type, not the numeric type.
     */
    public static class ContactDetails {
        String number;
        String type;
    }




}
