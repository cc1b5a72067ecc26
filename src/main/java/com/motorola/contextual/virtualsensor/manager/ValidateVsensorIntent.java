package com.motorola.contextual.virtualsensor.manager;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static checks for the vsensor string "[#vsensor;]name=<name>;<field>;...;end". The name must
 * come first, and at least one p, inc, lockout or lockbreak field must follow it.
 */
public final class ValidateVsensorIntent implements Constants {

    private static final String EXP_VSENSOR_NAME = "#vsensor;name=";

    private static final String EXP_NAME = "name=";

    private static final String EXP_END = ";end";

    private static final String EXP_ACCURACY = "accuracy=";

    private static final String EXP_P = "p";

    private static final String EXP_INC = "inc";

    private static final String EXP_LOCKOUT = "lockout";

    private static final String EXP_LOCKBREAK = "lockbreak";

    private static final String EXP_SEMICOLON = ";";

    private static final String TAG = ValidateVsensorIntent.class.getSimpleName();

    /**
     * <p>
     * This method parses the intent string and invokes routines to validate
     * "name" field, 'accuracy' field, 'inc#', 'p#', 'lockout' and 'lockbreak'
     * fields. Returns true to its caller on successfully validating all these
     * fields and false to its caller on failure to validate any one of the
     * above fields.
     * 
     * @param content
     * @return boolean value to the caller
     */
    public static boolean validateIntent(String content) {
        boolean isCallSuccessful;
        // Trimmed so surrounding whitespace does not fail the prefix and ";end" suffix checks.
        content = content.trim();
        if ((content.startsWith(EXP_VSENSOR_NAME) || content.startsWith(EXP_NAME))
                && (content.endsWith(EXP_END))) {
            String inputString;
            // Keeps the text from the first "name=" up to the last ";end". For example,
            // "#vsensor;name=x;p1=a;end" gives "name=x;p1=a".
            int startOffset = content.indexOf(EXP_NAME);
            int endOffset = content.lastIndexOf(EXP_END);
            inputString = content.substring(startOffset, endOffset);
            // split drops trailing empty strings, but an empty middle field ("a;;b") stays as ""
            // and later fails the detail check.
            String[] inputSplitString = inputString.split(EXP_SEMICOLON);
            if ((inputSplitString != null) && (inputSplitString.length > 0)) {
                // "name=" with nothing after it is rejected.
                if (inputSplitString[0].startsWith(EXP_NAME)
                        && inputSplitString[0].length() > EXP_NAME.length()) {
                    isCallSuccessful = validateIntentInDetail(inputSplitString);
                } else {
                    isCallSuccessful = false;
                }
            } else {
                isCallSuccessful = false;
            }
        } else {
            isCallSuccessful = false;
        }
        return isCallSuccessful;
    }

    /**
     * <p>
     * This method parses the input intent in detail and validates 'accuracy'
     * field, 'inc#', 'p#', 'lockout' and 'lockbreak' fields. Return true to the
     * calling method on successfully validating all these fields and false to
     * its caller at the first field that fails to validate.
     * 
     * @param inputSplitString
     * @return boolean value to its caller
     */
    private static boolean validateIntentInDetail(String[] inputSplitString) {
        // accuracy, lockout and lockbreak are accepted once each; a repeat falls to the failing
        // else branch. p and inc may repeat but never mix.
        boolean isAccuracyRead = false;
        boolean incrValPresent = false;
        boolean pValPresent = false;
        boolean isLockoutRead = false;
        boolean isLockbreakRead = false;
        boolean isValidateSuccess = true;

        // Index 0 is the name field, already checked by the caller.
        for (int index = 1; index < inputSplitString.length; index++) {
            String inputOperation = inputSplitString[index];
            // Only the accuracy field is trimmed; the other fields must match exactly, without
            // surrounding spaces.
            if (inputSplitString[index].trim().startsWith(EXP_ACCURACY) && !isAccuracyRead) {
                isAccuracyRead = true;
                isValidateSuccess = validateAccuracy(inputSplitString[index].trim());
            } else if (inputOperation.startsWith(EXP_P)) {
                if (!incrValPresent) {
                    pValPresent = true;
                    isValidateSuccess = validateP(inputOperation);
                } else {
                    // A p field after any inc field is rejected.
                    isValidateSuccess = false;
                }
            } else if (inputOperation.startsWith(EXP_INC)) {
                if (!pValPresent) {
                    incrValPresent = true;
                    isValidateSuccess = validateInc(inputOperation);
                } else {
                    // An inc field after any p field is rejected.
                    isValidateSuccess = false;
                }
            } else if (inputOperation.startsWith(EXP_LOCKOUT) && !isLockoutRead) {
                isLockoutRead = true;
                isValidateSuccess = validateLockout(inputOperation);
            } else if (inputOperation.equals(EXP_LOCKBREAK) && !isLockbreakRead) {
                isLockbreakRead = true;
                isValidateSuccess = true;
            } else {
                isValidateSuccess = false;
            }

            // Stops at the first field that fails.
            if (!isValidateSuccess) {
                return false;
            }

        }

        // A string with only a name, or a name plus accuracy, is rejected.
        if ((pValPresent) || (incrValPresent) || isLockoutRead || isLockbreakRead) {
            isValidateSuccess = true;
        } else {
            isValidateSuccess = false;
        }

        return isValidateSuccess;

    }

    /**
     * <p>
     * This method validates 'lockout#" field like 'lockout=xxx' where xxx is
     * the un-signed integer value from 0 to 999999999. Returns true on
     * successful validation and false on failure.
     * 
     * @param lockoutData
     * @return boolean value to its caller
     */
    private static boolean validateLockout(String lockoutData) {
        // \A and \z force the whole field to match: 1 to 9 digits. "lockout=30" passes; "lockout="
        // and "lockout=1234567890" fail.
        String validateStr = "\\A(lockout=([0-9]{1,9}))\\z";
        boolean isValidateLockoutSuccess;
        Pattern pattern = Pattern.compile(validateStr);

        Matcher matcher = pattern.matcher(lockoutData);

        // With the anchors in place, find() acts as a full match.
        if ((matcher != null) && (matcher.groupCount() > 0) && (matcher.find())) {
            lockoutData = matcher.group();
            isValidateLockoutSuccess = true;

        } else {
            Log.w(TAG, "validateLockout failed");
            isValidateLockoutSuccess = false;
        }

        return isValidateLockoutSuccess;

    }

    /**
     * <p>
     * This method validates 'inc#" field like 'incxx=yyyy' where 'xx' is the
     * un-signed integer value from 0 to 99 (leading zeros allowed) and 'yyyy'
     * is the un-signed integer value of up to 9 digits. Returns true on
     * successful validation and false on failure.
     * 
     * @param incrValData
     * @return boolean value to its caller
     */
    private static boolean validateInc(String incrValData) {
        // The index allows extra leading zeros, so "inc007=5" passes. The value is 1 to 9 digits.
        String validateStr = "\\A(inc(0*[0-9]{1,2})=([0-9]{1,9}))\\z";
        boolean isValidateIncStringSuccess;
        Pattern pattern = Pattern.compile(validateStr);

        Matcher matcher = pattern.matcher(incrValData);

        if ((matcher != null) && (matcher.groupCount() > 0) && (matcher.find())) {
            incrValData = matcher.group();
            isValidateIncStringSuccess = true;
        } else {
            Log.w(TAG, "validateInc failed");
            isValidateIncStringSuccess = false;
        }

        return isValidateIncStringSuccess;

    }

    /**
     * <p>
     * This method validates 'p#" field like 'pxx=YYYYYYY' where 'xx' is the
     * unsigned integer value from 0 to 99.
     * 
     * @param pValData
     * @return boolean value fro its caller's use
     */

    private static boolean validateP(String pValData) {
        // The value may be any non-empty text, such as "p1=on". ';' cannot occur because the
        // caller already split on it. "p1=" fails.
        String validatePStr = "\\Ap(0*[0-9]{1,2})=.+";
        boolean isValidatePStringSuccess;
        Pattern pattern = Pattern.compile(validatePStr);

        Matcher matcher = pattern.matcher(pValData);

        if ((matcher != null) && (matcher.groupCount() > 0) && (matcher.find())) {
            pValData = matcher.group();
            isValidatePStringSuccess = true;
        } else {
            Log.w(TAG, "validateP failed");
            isValidatePStringSuccess = false;
        }

        return isValidatePStringSuccess;

    }

    /**
     * <p>
     * This method validates 'accuracy' field like 'accuracy=xxx' where 'xxx' is
     * the unsigned integer value from 0 to 100.
     * 
     * @param accuracyData
     * @return boolean value to its caller
     */
    private static boolean validateAccuracy(String accuracyData) {
        // Only the end is anchored. The caller has already checked that the trimmed field starts
        // with "accuracy=", so the whole field is covered. "accuracy=0050" and "accuracy=100"
        // pass; "accuracy=101" fails.
        String validateStr = "(accuracy=((0*[0-9]{1,2})|(0*100)))\\z";
        boolean isAccuracyStringSuccess;
        Pattern pattern = Pattern.compile(validateStr);
        Matcher matcher = pattern.matcher(accuracyData);
        if ((matcher != null) && (matcher.groupCount() > 0) && (matcher.find())) {
            accuracyData = matcher.group();
            isAccuracyStringSuccess = true;
        } else {
            Log.w(TAG, "validateAccuracy failed");
            isAccuracyStringSuccess = false;
        }

        return isAccuracyStringSuccess;
    }

}
