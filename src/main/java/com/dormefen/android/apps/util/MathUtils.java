/*
 * Formats numbers in the default locale with at least one integer digit and optional grouping. The
 * Double overload keeps at most two fraction digits, so 1234.567 with grouping becomes 1,234.57 in
 * an English locale.
 */
package com.dormefen.android.apps.util;

import java.text.NumberFormat;

/**
 * Utility class for formatting numbers
 */
public final class MathUtils {

    public static String formatValue(Double value, boolean isGroupUsed) {
        NumberFormat df = NumberFormat.getInstance();
        df.setMaximumFractionDigits(2);
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(isGroupUsed);
        return df.format(value);
    }

    public static String formatValue(long value, boolean isGroupUsed) {
        NumberFormat df = NumberFormat.getInstance();
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(isGroupUsed);
        return df.format(value);
    }
}
