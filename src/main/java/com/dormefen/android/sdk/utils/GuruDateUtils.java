/*
 * Converts GMT timestamps in milliseconds to and from whole-month counts since the epoch year, and
 * moves a timestamp back by a number of months. All three methods share one static GMT Calendar,
 * so they are synchronized, and each one first resets the calendar's time or fields before reading
 * it.
 */
package com.dormefen.android.sdk.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class GuruDateUtils {
    private static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    private static final int EPOCH_YEAR;
    static {
        // Time zero in GMT falls in 1970, so EPOCH_YEAR is 1970.
        calendar.setTimeInMillis(0);
        EPOCH_YEAR = calendar.get(Calendar.YEAR);
    }

    public static synchronized long subtractTimestampByMonths(long timestampInMillis, int months) {
        calendar.setTimeInMillis(timestampInMillis);
        // Counts the current month too: 15 March 1971 gives (1971 - 1970) * 12 + 2 + 1 = 15.
        int numMonthsSinceEpoch = (calendar.get(Calendar.YEAR) - EPOCH_YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
        int numMonthsToSubtract = Math.max(Math.min(numMonthsSinceEpoch, months), 0);

        calendar.add(Calendar.MONTH, (-1) * numMonthsToSubtract);
        // Clamps results before the epoch to 0: from 15 March 1971, subtracting the capped 15
        // months lands on 15 December 1969, which is negative.
        return Math.max(0, calendar.getTimeInMillis());
    }

    public static synchronized int monthsElapsedSinceEpoch(long timestamp) {
        calendar.setTimeInMillis(timestamp);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // Zero-based, unlike the count in subtractTimestampByMonths: 15 March 1971 gives 12 + 2 =
        // 14.
        return ((currentYear - EPOCH_YEAR) * 12 + currentMonth);
    }

    public static synchronized long monthsElapsedToTimestamp(int monthsElapsed) {
        int month = monthsElapsed % 12;
        int year = EPOCH_YEAR + monthsElapsed / 12;
        // The first day of the month at midnight, e.g. 14 gives 1 March 1971.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getTimeInMillis();
    }
}
