/*
 * Static string helpers for phone numbers, HTML entity decoding, slug parsing, joining and
 * splitting, and display formatting of numbers. Most methods return null, or the input unchanged,
 * on null or empty input instead of throwing. Number formatting reads the default locale's
 * grouping and decimal separators once, when the class loads, so later locale changes are not
 * reflected.
 */
package com.dormefen.android.apps.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.eldelor.android.R;

import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final String[] EMPTY_STRING_ARRAY= new String[] {};

    private static final String ENTITY_AMPERSAND = "&amp;";
    private static final String ENTITY_DOUBLE_QUOTATION = "&quot;";
    private static final String ENTITY_SINGLE_QUOTATION = "&apos;";
    private static final String ENTITY_LESS_THAN = "&lt;";
    private static final String ENTITY_GREATER_THAN = "&gt;";
    private static final String ENTITY_EN_DASH = "&#8211;";

    private static final String STRING_AMPERSAND = "&";
    private static final String STRING_DOUBLE_QUOTATION = "\"";
    private static final String STRING_SINGLE_QUOTATION = "'";
    private static final String STRING_LESS_THAN = "<";
    private static final String STRING_GREATER_THAN = ">";
    private static final String STRING_EN_DASH = "\u2013";

    /**
     * Strips leading zeros but keeps the last character, so "000" becomes "0" rather than an empty
     * string.
     */
    private static final String LEADING_ZERO_FILTER_REGEX = "^0+(?!$)";
    private static final String REGEX_MULTITEXT = "<[^>]*>([^<]*)</[^>]*>";
    private static final String MULTITEXT_SEPERATOR = ", ";

    private static final String OPEN = "<";
    private static final String CLOSE = ">";
    private static final String ENCODED_OPEN = "&lt;";
    private static final String ENCODED_CLOSE = "&gt;";

    final private static char GROUPING_SEPARATOR = DecimalFormatSymbols.getInstance().getGroupingSeparator();
    final private static char DECIMAL_SEPARATOR = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    final private static String NUMBER_FILTER_REGEX = "[^\\d\\" + DECIMAL_SEPARATOR + "]";

    /**
     * A mutable holder that unescapeHtml(String, StringRef) fills on first use and hands back on
     * later calls.
     */
    public static class StringRef {
        String string;

        @Override
        public String toString() {
            return string;
        }
    }

    public static String cleanPhoneNumber(String phoneNumber) {
        // phoneNumber must not be null. When it lists several numbers, as in "0123 / 0456", only
        // the first, "0123", is kept.
        return phoneNumber.contains("/") ? split(phoneNumber, "/")[0].trim() : phoneNumber;
    }

    public static String getPhoneNumberWithCountryCode(String countryCode, String phoneNumber) {
        // An empty number gives null, and a number starting with "+" is kept as it is. Otherwise
        // one leading 0 is replaced by the code, so ("+49", "0301234") gives "+49301234"; a null
        // code adds nothing.
        return TextUtils.isEmpty(phoneNumber)
                ? null
                : phoneNumber.startsWith("+")
                ? phoneNumber
                : (countryCode == null ? "" : countryCode) +
                (phoneNumber.charAt(0) == '0'
                        ? phoneNumber.substring(1)
                        : phoneNumber);
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // The whole string must be any number of plus signs followed by at least 8 digits:
        // "+12345678" passes and "1234-5678" fails.
        return phoneNumber != null ? phoneNumber.matches("(\\+)*\\d{8,}") : false;
    }

    public static boolean isValidPhoneNumber(Context context, String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber)
                ? phoneNumber.length() <= context.getResources()
                .getInteger(R.integer.max_phone_number_digits_allowed) ?
                isValidPhoneNumber(phoneNumber) : false
                : false;
    }

    public static String unescapeHtml(String raw, StringRef unescapedRef) {
        // With a ref, the first decoded result is stored in it and returned on every later call,
        // even if raw differs.
        return unescapedRef == null
                ? unescapeHtml(raw)
                : unescapedRef.string == null
                ? unescapedRef.string = unescapeHtml(raw)
                : unescapedRef.string;
    }

    public static String getIdFromSlug(String slugPattern, String slug) {
        String id = null;
        if (!TextUtils.isEmpty(slug) && !TextUtils.isEmpty(slugPattern)) {
            Pattern pattern = Pattern.compile(slugPattern);
            Matcher matcher = pattern.matcher(slug);
            if (matcher.matches()) {
                // Returns the second-to-last capture group, and the pattern must match the whole
                // slug. For example, "(.*)-(\\d+)-(\\w+)" on "flat-42-x" has 3 groups, so group 2,
                // "42", is returned. A pattern with one group yields group 0, the whole match, and
                // a pattern with no groups makes group(-1) throw IndexOutOfBoundsException.
                id = matcher.group(matcher.groupCount() - 1);
            }
        }
        return id;
    }

    public static String join(CharSequence delimiter, String[] tokens) {
        String res = null;
        // A null or empty array gives null. Null and empty tokens are skipped along with their
        // delimiter, so ["a", "", null, "b"] with "," gives "a,b", and all-empty tokens give "".
        if (tokens != null && tokens.length != 0) {
            StringBuilder sb = new StringBuilder();
            boolean firstTime = true;
            for (String token : tokens) {
                if (!TextUtils.isEmpty(token)) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        sb.append(delimiter);
                    }
                    sb.append(token);
                }
            }
            res = sb.toString();
        }
        return res;
    }

    public static String join(CharSequence delimiter, Iterable<String> tokens) {
        String res = null;
        // Unlike the array form, an empty Iterable gives "", not null.
        if (tokens != null) {
            StringBuilder sb = new StringBuilder();
            boolean firstTime = true;
            for (String token : tokens) {
                if (!TextUtils.isEmpty(token)) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        sb.append(delimiter);
                    }
                    sb.append(token);
                }
            }
            res = sb.toString();
        }
        return res;
    }

    public static String[] split(String text, String expression) {
        // expression is a regular expression; empty or null text returns the shared zero-length
        // array.
        return TextUtils.isEmpty(text)
                ? EMPTY_STRING_ARRAY
                : TextUtils.split(text, expression);
    }

    public static boolean isNumeric(CharSequence str) {
        return TextUtils.isEmpty(str) ? false : TextUtils.isDigitsOnly(str);
    }

    public static String formatNumber(String original) {
        if (!TextUtils.isEmpty(original)) {
            String numberStr;
            String[] paramArr = original.split("\\.", -1);
            // Only the part before the first '.' is grouped; every character other than a digit or
            // the locale decimal separator is dropped from it.
            String decimalStr = paramArr[0].replaceAll(NUMBER_FILTER_REGEX, "");
            numberStr = decimalStr.replaceFirst(LEADING_ZERO_FILTER_REGEX, "");
            // Grouping works from the right by reversing the string. "1234567" reverses to
            // "7654321", gains a separator after every 3 characters as "765,432,1", and reverses
            // back to "1,234,567". A digit count divisible by 3 leaves a leading separator, as in
            // ",123,456", which the next line strips.
            numberStr = reverse(reverse(numberStr).replaceAll("(.{3})", "$1" + GROUPING_SEPARATOR));
            numberStr = removeStart(numberStr, String.valueOf(GROUPING_SEPARATOR));
            if (paramArr.length > 1) {
                // The fraction is cut, not rounded, to 2 characters, so "1234.567" gives
                // "1,234.56" with comma grouping and a dot decimal separator.
                numberStr = numberStr + DECIMAL_SEPARATOR + paramArr[1].substring(0, Math.min(paramArr[1].length(), 2));
            }
            original = numberStr;
        }
        return original;
    }

    public static String reverse(String original) {
        return original != null && original.length() > 1
                ? TextUtils.getReverse(original, 0, original.length()).toString()
                : original;
    }

    public static String removeStart(String str, String remove) {
        return TextUtils.isEmpty(str) || TextUtils.isEmpty(remove) || !str.startsWith(remove)
                ? str
                : str.substring(remove.length());
    }

    public static String ellipsize(String str, int maxChars) {
        final String ellipses = "...";

        // Long strings are cut so the result is exactly maxChars long including "...", so
        // "abcdefghij" with 8 gives "abcde...". A maxChars below 3 makes substring throw when
        // truncation happens.
        return str != null && str.length() > maxChars && str.length() >= ellipses.length()
                ? str.substring(0, maxChars - ellipses.length()).concat(ellipses)
                : str;
    }

    private static String unescapeHtml(String raw) {
        // &amp; is decoded last, so each entity is decoded one level only: "&amp;lt;" becomes
        // "&lt;", not "<".
        return !TextUtils.isEmpty(raw)
                ? raw.replace(ENTITY_DOUBLE_QUOTATION, STRING_DOUBLE_QUOTATION)
                .replace(ENTITY_SINGLE_QUOTATION, STRING_SINGLE_QUOTATION)
                .replace(ENTITY_LESS_THAN, STRING_LESS_THAN)
                .replace(ENTITY_GREATER_THAN, STRING_GREATER_THAN)
                .replace(ENTITY_EN_DASH, STRING_EN_DASH)
                .replace(ENTITY_AMPERSAND, STRING_AMPERSAND)
                : raw;
    }

    public static String convertDouble(double d) {
        // Whole values print without a fraction, so 3.0 gives "3" and 3.5 gives "3.5". Values
        // beyond the long range fail the equality and print in double form, as "1.0E20".
        return (long)d == d ? "" + (long)d : "" + d;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Empty input gives null. From API 24 the legacy mode flag keeps the output the same as
        // the older one-argument call.
        return TextUtils.isEmpty(html)
                ? null
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    /**
     * Collects the inner text of each tag pair, joined by ", ":
     * "&lt;b&gt;A&lt;/b&gt;&lt;b&gt;B&lt;/b&gt;" gives "A, B". With no match, the input is
     * returned with &lt; and &gt; already decoded.
     */
    public static String fromMultitext(String multitext) {
        if (!TextUtils.isEmpty(multitext)) {
            // Encoded brackets are decoded first so the regex can see the tags. It matches only a
            // pair with no tag inside, so "<b>A<i>x</i></b>" yields just "x".
            multitext = multitext.replace(ENCODED_OPEN, OPEN).replace(ENCODED_CLOSE, CLOSE);

            Matcher matcher = Pattern.compile(REGEX_MULTITEXT).matcher(multitext);
            final StringBuilder sb = new StringBuilder();
            while (matcher.find()) {
                if (sb.length() > 0) {
                    sb.append(MULTITEXT_SEPERATOR);
                }
                sb.append(matcher.group(1));
            }
            if (sb.length() > 0) {
                multitext = sb.toString();
            }
        }
        return multitext;
    }
}
