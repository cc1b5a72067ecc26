package com.motorola.contextual.commonutils;

import android.database.DatabaseUtils;
import android.text.Editable;

import java.util.StringTokenizer;

/**
 * String helpers shared by the actions and the addressing widget.
 */
public final class StringUtils {

    public static final char SPACE_CHAR = ' ';

    /** Separator of the "address^name" encoding of an addressing entry. */
    private static final String TOKEN_SEPARATOR = "^";

    private StringUtils() {
    }

    /**
     * @return true when the text is null or has no characters
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * @return true when the edited text is null or holds only white space
     */
    public static boolean isTextEmpty(Editable text) {
        // Unlike isEmpty, white space alone counts as empty.
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * @return the string without leading and trailing spaces, and with each run of inner white
     *         space made one space
     */
    public static String trimSpaces(String text) {
        // Example: "  a \t b  " becomes "a b"; newlines count as white space.
        return text == null ? null : text.trim().replaceAll("\\s+", String.valueOf(SPACE_CHAR));
    }

    /**
     * @return the string as an SQL literal, quoted and with its quotes escaped
     */
    public static String escapeSQLString(String text) {
        // Example: O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(text);
    }

    /**
     * Joins the tokens that are left in the tokenizer with the separator that split them.
     *
     * @return the joined tokens, or an empty string when none are left
     */
    public static String concatTokens(StringTokenizer tokens) {
        // Always joins with "^", whatever delimiters the tokenizer used. Empty tokens never come
        // out of StringTokenizer, so "a^^b" joins as "a^b". Tokens already taken are left out.
        StringBuilder sb = new StringBuilder();
        while (tokens.hasMoreTokens()) {
            if (sb.length() > 0) sb.append(TOKEN_SEPARATOR);
            sb.append(tokens.nextToken());
        }
        return sb.toString();
    }
}
