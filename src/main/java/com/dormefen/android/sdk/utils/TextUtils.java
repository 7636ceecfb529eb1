/*
 * Joins the non-null, non-empty tokens with the delimiter, so skipped tokens leave no doubled
 * delimiters. For example, ["a", "", "b"] with "," gives "a,b". A null iterable gives null, and
 * one with no usable tokens gives an empty string.
 */
package com.dormefen.android.sdk.utils;

public class TextUtils {
    public static String join(String delimiter, Iterable<String> tokens) {
        String joinedString = null;
        if (tokens != null) {
            StringBuilder sb = new StringBuilder();
            boolean firstTime = true;
            for (String token : tokens) {
                if (token != null && !token.isEmpty()) {
                    if (firstTime) {
                        firstTime = false;
                    } else {
                        sb.append(delimiter);
                    }
                    sb.append(token);
                }
            }
            joinedString = sb.toString();
        }
        return joinedString;
    }
}
