/*
 * Date helpers: reformatting a server timestamp into the country display format, with an optional
 * Buddhist-calendar year shift, a plausible-year check, and reading the current locale on old and
 * new API levels.
 */
package com.dormefen.android.apps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.eldelor.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String TAG              = DateUtil.class.getSimpleName();
    private static final int BUDDHIST_CALENDAR_YEAR_OFFSET = 543;

    @SuppressLint("SimpleDateFormat")
    public static String toHumanReadableDate(String dateString, Context ctx) {
        // The input must match yyyy-MM-dd HH:mm:ss. On a parse failure or null input, the error is
        // logged and the input string is returned unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // parseDate into date object by format
        // convert date object back to string by correct local country format
        
        try {
            Date orgDate = format.parse(dateString);
            boolean enableBuddhistCalender = ctx.getResources().getBoolean(R.bool.buddhist_calendar_enable);
            // When the resource flag is on, each displayed year is 543 higher than the parsed one.
            if(enableBuddhistCalender) {
                Calendar cal = Calendar.getInstance();  
                cal.setTime(orgDate);
                cal.add(Calendar.YEAR, BUDDHIST_CALENDAR_YEAR_OFFSET);
                orgDate = cal.getTime();
            }
            
            SimpleDateFormat outFormat = new SimpleDateFormat(ctx.getString(R.string.DateFormatByCountry));
            dateString = outFormat.format(orgDate);
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, e.toString());
        }            
        return dateString;
    }
    
    /**
     * Accepts integer strings from 1700 through 2200 inclusive. "1699", "abc" and null all give
     * false, and so does " 2000" because Integer.valueOf does not trim.
     */
    public static boolean isAValidYear(String input) {
        try {
            int year = Integer.valueOf(input);
            if (1700 <= year && year <= 2200)
                return true;
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public static Locale getCurrentLocale(Context context){
        Locale locale;
        // API 24 and up keep a locale list whose first entry is the primary locale. Older versions
        // expose a single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else{
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }
}
