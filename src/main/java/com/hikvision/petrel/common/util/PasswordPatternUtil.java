package com.hikvision.petrel.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Patterns for weak passwords and for server addresses.
 */
public class PasswordPatternUtil {

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Labels of letters, digits and inner hyphens, at most 63 characters each, joined by dots.
     * The last label has a letter, so a malformed IPv4 address is no domain name.
     */
    private static final Pattern DOMAIN = Pattern.compile(
            "^([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?\\.)*"
                    + "(?=[A-Za-z0-9-]*[A-Za-z])[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?$");

    /**
     * Rows of a keyboard, unshifted and shifted; letters are compared in lower case.
     */
    private static final String[] KEYBOARD_ROWS = {
            "`1234567890-=", "qwertyuiop[]\\", "asdfghjkl;'", "zxcvbnm,./",
            "~!@#$%^&*()_+", "qwertyuiop{}|", "asdfghjkl:\"", "zxcvbnm<>?"
    };

    /**
     * Date layouts a password may not consist of.
     */
    private static final String[] DATE_FORMATS = {
            "yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd"
    };

    private PasswordPatternUtil() {
    }

    /**
     * Whether the text is a server address: an IPv4 address or a domain name.
     */
    public static boolean isAddressValid(String address) {
        if (address == null || address.length() > 253) {
            return false;
        }
        return IPV4.matcher(address).matches() || DOMAIN.matcher(address).matches();
    }

    /**
     * Whether the whole text is one character repeated, e.g. "aaaaaaaa".
     */
    public static boolean isRepeatedChars(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        char first = text.charAt(0);
        for (int i = 1; i < text.length(); i++) {
            if (text.charAt(i) != first) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the whole text is a run of consecutive digits or letters, rising or falling,
     * e.g. "12345678", "abcdefgh", "87654321". Letter case is ignored.
     */
    public static boolean isSequence(String text) {
        if (text == null || text.length() < 2) {
            return false;
        }
        String lower = text.toLowerCase(Locale.US);
        boolean digits = isAll(lower, '0', '9');
        boolean letters = isAll(lower, 'a', 'z');
        if (!digits && !letters) {
            return false;
        }
        int step = lower.charAt(1) - lower.charAt(0);
        if (step != 1 && step != -1) {
            return false;
        }
        for (int i = 2; i < lower.length(); i++) {
            if (lower.charAt(i) - lower.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the whole text is a run of neighbouring keys on one keyboard row, in either
     * direction, e.g. "qwertyui" or "lkjhgfds". Letter case is ignored.
     */
    public static boolean isKeyboardPattern(String text) {
        if (text == null || text.length() < 2) {
            return false;
        }
        String lower = text.toLowerCase(Locale.US);
        String reversed = new StringBuilder(lower).reverse().toString();
        for (String row : KEYBOARD_ROWS) {
            if (row.contains(lower) || row.contains(reversed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the whole text is a real date such as "20170305" or "2017-03-05".
     */
    public static boolean isDatePattern(String text) {
        if (text == null) {
            return false;
        }
        for (String layout : DATE_FORMATS) {
            if (text.length() != layout.length()) {
                continue;
            }
            SimpleDateFormat format = new SimpleDateFormat(layout, Locale.US);
            format.setLenient(false);
            try {
                // parse accepts loose digit counts, such as "2017-3-050", so the date must read
                // back as the same text.
                Date date = format.parse(text);
                if (format.format(date).equals(text)) {
                    return true;
                }
            } catch (ParseException ignored) {
                // Not this layout.
            }
        }
        return false;
    }

    private static boolean isAll(String text, char from, char to) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < from || c > to) {
                return false;
            }
        }
        return true;
    }
}
