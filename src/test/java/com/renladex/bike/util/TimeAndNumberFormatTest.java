/*
 * Checks the TimeUtil and NumericUtil formatting used on screen. Where the text comes from string
 * resources, the expected value is built from the same resource, so the asserts follow whatever
 * those strings say.
 */
package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How times, durations and amounts are written on screen. */
@RunWith(RobolectricTestRunner.class)
public class TimeAndNumberFormatTest {

    @Test
    public void timesAndDurations() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2026-12-01 08:05:09", TimeUtil.getFormattedTime(new DateTime(2026, 12, 1, 8, 5, 9), TimeUtil.FORMAT_PATTERN_1));
        assertEquals("", TimeUtil.getFormattedTimeISO("not a time", TimeUtil.FORMAT_PATTERN_2));
        // formatTime takes seconds: under an hour in minutes, from an hour on in whole hours
        assertEquals(context.getString(com.renladex.bike.R.string.per_min, 50), TimeUtil.formatTime(context, 3000));
        // 5400 seconds is 1.5 hours and is shown as 1 hour, so hours are not rounded up.
        assertEquals(context.getString(com.renladex.bike.R.string.per_hour, 1), TimeUtil.formatTime(context, 5400));
        // 3725 seconds is 1 h 2 min 5 s, so getHour gives 1 and getSec gives the leftover 5.
        assertEquals(1, TimeUtil.getHour(3725));
        assertEquals(5, TimeUtil.getSec(3725));
    }

    @Test
    public void amounts() {
        assertEquals("3", NumericUtil.doubleRemovedTrailZero(3.0));
        assertEquals("2.5", NumericUtil.doubleRemovedTrailZero("2.50"));
        // Text that does not parse gives "0".
        assertEquals("0", NumericUtil.doubleRemovedTrailZero("abc"));
        // 1.239 becomes "1.23", so extra places are cut, not rounded, and 1234567 gets no grouping
        // separators.
        assertEquals("1.23", NumericUtil.doubleWithTwoTrailZero(1.239));
        assertEquals("1234567.00", NumericUtil.doubleWithTwoTrailZero(1234567));
        // The leading space keeps " 7" from parsing, so the default -1 comes back.
        assertEquals(-1, NumericUtil.parseIntFromString(" 7", -1));
    }
}
