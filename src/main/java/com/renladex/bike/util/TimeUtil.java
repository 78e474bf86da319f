/*
 * Formats Joda DateTime values and splits durations given in whole seconds into hours, minutes,
 * seconds and days. A formatting or parsing failure returns an empty string instead of throwing.
 */
package com.renladex.bike.util;

import android.content.Context;

import com.renladex.bike.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class TimeUtil {

    public static final String FORMAT_PATTERN_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_2 = "yyyy-MM-dd HH:mm";

    public static String getFormattedTime(DateTime dateTime, String parttern) {
        String formattedDateTime = "";
        try {
            // An invalid pattern throws IllegalArgumentException, which leaves the empty string as
            // the result.
            formattedDateTime = dateTime.toString(parttern);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        return formattedDateTime;
    }

    /**
     * 格式化时间
     * @param formatISO 格式ISO
     * @param parttern 给定格式
     * @return formattedDateTime 时间
     */
    public static String getFormattedTimeISO(String formatISO, String parttern) {
        String formattedDateTime = "";
        try {
            // Text that the ISO parser rejects also throws IllegalArgumentException, and the
            // method returns an empty string.
            DateTime dateTime = DateTime.parse(formatISO,
                    new DateTimeFormatterBuilder().append(ISODateTimeFormat.dateTimeParser()).toFormatter());
            formattedDateTime = getFormattedTime(dateTime, parttern);
        } catch (IllegalArgumentException e) {
            // ignore
        }
        return formattedDateTime;
    }

    public static long getMillis(DateTime dateTime) {
        return dateTime == null ? 0 : dateTime.getMillis();
    }

    public static boolean moreThanHour(int minute) {
        // The argument is divided by 60 before the comparison, so 3600 gives 60 and true, while
        // 3599 gives 59 and false.
        return minute/60 >= 60;
    }

    public static String formatTime(Context context, int minute) {
        int min = minute/60;
        // Example: 7200 gives min 120 and the per_hour text with 2, and 1800 gives the per_min
        // text with 30. Hours are truncated, so 5340 shows 1.
        return min >= 60 ? context.getString(R.string.per_hour, min/60) : context.getString(R.string.per_min, min);
    }

    public static int getHour(int totalSecond) {
        return totalSecond / (60*60);
    }

    public static int getMin(int totalSecond) {
        // Returns total minutes, not the remainder after hours: 3725 gives 62.
        return totalSecond / 60;
    }

    public static int getSec(int totalSecond) {
        // For 3725, 3725 % 3600 is 125, and 125 % 60 leaves 5.
        return totalSecond % (60*60) % 60;
    }

    public static int getDay(int totalSecond) {
        // Whole days are counted from whole hours: 90000 seconds is 25 hours, which gives 1.
        return getHour(totalSecond) / 24;
    }



}
