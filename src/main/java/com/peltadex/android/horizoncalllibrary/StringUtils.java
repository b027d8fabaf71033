/*
 * Null-tolerant string tests. Empty means null or zero length, blank means null or only characters
 * that String.trim removes, and numeric means non-empty and all digits.
 */
package com.peltadex.android.horizoncalllibrary;

public class StringUtils {
    public static final boolean isEmpty(String str) {
        return str == null ? true : str.equals("");
    }

    public static final boolean isNotEmpty(String str) {
        if (str == null || str.length() <= 0) {
            return false;
        }
        return true;
    }

    public static final boolean isNotBlank(String str) {
        if (str == null || str.trim().length() <= 0) {
            return false;
        }
        return true;
    }

    public static final boolean isBlank(String str) {
        return isEmpty(str) || str.trim().length() == 0;
    }

    public static final boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9. A sign or decimal
            // point fails, so "-1" and "1.5" are not numeric.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
