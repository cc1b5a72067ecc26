package com.motorola.contextual.virtualsensor.manager.utils;

import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;

/**
 * class implements the conversion methods
 *
 */
public final class Utilities implements Constants {

    /**
     * Markers for null and empty elements. Uri.encode escapes '#', '$' and '@', so an encoded
     * element can never equal a marker or contain the delimiter.
     */
    private static final String STRING_ARRAY_DELIMITER = "#";
    private static final String NULL_STRING = "$";
    private static final String ZERO_LENGTH_STRING = "@";
    private static final String TAG = Utilities.class.getSimpleName();

    /**
     * Converts a String[] to a "#" separated String for the database
     * <P>Type: TEXT</P>
     *
     * @param input  String[] to convert
     * @return       "#" separated String, or null if input is null or empty
     */
    public static String stringArrayToString(String[] input) {
        String s = null;
        if (input != null && input.length > 0) {
            StringBuilder strb = new StringBuilder();
            for (String str : input) {
                if (str == null) {
                    strb.append(NULL_STRING);
                }
                else if (str.length() == 0) {
                    strb.append(ZERO_LENGTH_STRING);
                }
                else {
                    strb.append(Uri.encode(str));
                }
                // Every element, the last one included, is followed by the delimiter, e.g. {"a b",
                // null, ""} gives "a%20b#$#@#".
                strb.append(STRING_ARRAY_DELIMITER);
            }
            s = strb.toString();
        }
        return s;
    }

    /**
     * Converts a "#" separated String back to a String[]
     * <P>Type: TEXT</P>
     *
     * @param input  delimited String String#String#String...
     * @return       String[] of input string, or null if input is null or empty
     */
    public static String[] stringToStringArray(String input) {
        String[] strArray = null;
        if (input != null && input.length() > 0) {
            // String.split drops trailing empty strings, so the final delimiter adds no element:
            // "a%20b#$#@#" splits into three parts.
            String[] splitArray = input.split(STRING_ARRAY_DELIMITER);
            int strCount = splitArray.length;
            strArray = new String[strCount];

            for (int index = 0; index < strCount; index++) {
                if (splitArray[index].equals(NULL_STRING)) {
                    strArray[index] = null;
                }
                else if (splitArray[index].equals(ZERO_LENGTH_STRING)) {
                    strArray[index] = "";
                }
                else {
                    strArray[index] = Uri.decode(splitArray[index]);
                }
            }
        }
        return strArray;
    }

	/**
	 * Integer.decode also takes a sign and hex or octal prefixes, so "0x1F" gives 31 and "010"
	 * gives 8. Text that does not parse yields null.
	 */
	public static Integer stringToInteger(String input) {
		Integer retInt;
		try {
			retInt = Integer.decode(input);
		} catch(NumberFormatException e) {
			Log.e(TAG, "String " + input + "cannot be converted to Integer", e);
			retInt = null;
		}
		
		return retInt;
	}
	
	public static String toCommaDelimitedString(String[] commaSepString) {
		return toCommaDelimitedString(commaSepString, false);
	}
	
	public static String toCommaDelimitedString(String[] commaSepString, boolean commaAfterLastString) {
		String result = "";
		// A null array gives "". Null elements appear as "null" through string concatenation.
		if(commaSepString != null) {
			for(String s : commaSepString) {
				result = result.concat(s + COMMA);
			}
			
			// The endsWith check leaves the result of an empty array as "".
			if(!commaAfterLastString && result.endsWith(COMMA)) {
				result = result.substring(0, result.length() - COMMA.length());
			}
		}
		
		return result;
	}
}
