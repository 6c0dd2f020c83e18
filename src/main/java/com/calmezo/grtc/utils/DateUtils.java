/*
 * Parses dates and formats a departure time as a label relative to today, always with US-locale
 * patterns.
 */
package com.calmezo.grtc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The chosen departure as "Today, 9:05 AM", "Tomorrow, 9:05 AM" or "Dec 20, 9:05 AM".
     */
    public static String convertDateToTomorrow(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        String time = new SimpleDateFormat("h:mm a", Locale.US).format(calendar.getTime());
        // The first pass compares with today; after one day is added, the second compares with
        // tomorrow. If today is December 31, the add rolls over to January 1 of the next year and
        // the year check still matches. Any other date, past ones included, falls through to the
        // month-and-day form.
        for (String name : new String[]{"Today", "Tomorrow"}) {
            if (day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return name + ", " + time;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return new SimpleDateFormat("MMM d", Locale.US).format(calendar.getTime()) + ", " + time;
    }
}
