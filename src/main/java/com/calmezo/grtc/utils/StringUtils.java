/*
 * Static helpers for email checks, one-decimal formatting, blank checks, title case, initials and
 * joining strings.
 */
package com.calmezo.grtc.utils;

import android.util.Patterns;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Validate email address
     *
     * @param email email address
     * @return true if valid else false
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        // matches requires the whole string to fit the pattern; a null email makes matcher throw
        // NullPointerException.
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public static String formatDecimalPlaces(String miles) {
        // Blank text, "0" and "0.0" return "0.0" without parsing.
        if (isEmpty(miles) || miles.equalsIgnoreCase("0") || miles.equalsIgnoreCase("0.0") || miles.equalsIgnoreCase("0.0")) {
            return "0.0";
        } else {
            // Locale.ENGLISH keeps "." as the separator and rounds to one place, so "3.456"
            // becomes "3.5"; non-numeric text makes parseDouble throw NumberFormatException.
            return String.format(Locale.ENGLISH, "%.1f", Double.parseDouble(miles));
        }
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotEmpty(Collection collection) {
        return !isEmpty(collection);
    }

    public static Boolean isEmpty(Collection collection) {
        return collection == null || collection.size() < 1;
    }

    public static Boolean isEmpty(final Object[] array) {
        return array == null ? true : (array.length < 1);
    }

    public static Boolean isEmpty(final String str) {
        // Trimming means whitespace-only text such as "  " counts as empty.
        return str == null ? true : (str.trim().length() == 0);
    }

    public static String toTitleCase(String str) {
        if (isEmpty(str))
            return "";
        // Splitting on single spaces yields empty words for runs of spaces; those are skipped, so
        // "main  st" becomes "Main St" with one space.
        String[] strArray = str.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strArray.length; i++) {
            String word = strArray[i];
            if (word.length() == 0)
                continue;
            char c = word.charAt(0);

            // Only the first character is upper-cased and the rest are kept, so "mcDonald" becomes
            // "McDonald".
            sb.append(Character.toUpperCase(c)).append(word.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Get Abbrivation of given string, made of the upper-cased first letter of each word
     */
    public static String getAbbreviation(String str) {
        if (isEmpty(str))
            return "";
        // Empty words from repeated spaces are skipped, so "king  street" gives "KS".
        String[] strArray = str.split(" ");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strArray.length; i++) {
            String word = strArray[i];
            if (word.length() == 0)
                continue;
            char c = word.charAt(0);
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString().trim();
    }


    public static String append(String s1, String s2, String delimiter) {
        // A blank side returns the other unchanged, with no delimiter; append("A", "B", ", ")
        // gives "A, B", and if both are blank s2 is returned as is, even null.
        if (StringUtils.isEmpty(s1)) {
            return s2;
        }
        if (StringUtils.isEmpty(s2)) {
            return s1;
        }
        return s1 + delimiter + s2;
    }
}
