/*
 * Parses numbers from strings with a fallback, and formats doubles to fixed or trimmed decimal
 * places without digit grouping. The parsers return the given default for null or malformed text.
 * The formatters differ in how many decimals they keep and in their rounding mode.
 */
package com.renladex.bike.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumericUtil {
    public static int parseIntFromString(String str, int defaultValue) {
        // Null input skips parsing and returns defaultValue unchanged.
        int i = defaultValue;
        try {
            if (str != null) {
                i = Integer.parseInt(str);
            }
        } catch (NumberFormatException e) {
            i = defaultValue;
        }
        return i;
    }

    public static long parseLongFromString(String str, long defaultValue) {
        long l = defaultValue;
        try {
            if (str != null) {
                l = Long.parseLong(str);
            }
        } catch (NumberFormatException e) {
            l = defaultValue;
        }
        return l;
    }

    public static double parseDoubleFromString(String d, double defaultValue) {
        double result = defaultValue;
        try {
            if (d != null) {
                result = Double.parseDouble(d);
            }
        } catch (NumberFormatException e) {
            result = defaultValue;
        }
        return result;
    }

    public static String doubleWithTwoTrailZero(BigDecimal data) {
        // Rounds half-up to two places as a BigDecimal first, so a value of 2.675 becomes 2.68;
        // the result then goes through the floor-based double formatter.
        return doubleWithTwoTrailZero(Double.valueOf(data.setScale(2, BigDecimal.ROUND_HALF_UP).toString()).doubleValue());
    }

    public static String doubleWithTwoTrailZero(double d) {
        DecimalFormat df = new DecimalFormat("#,###,##0.00");
        // FLOOR rounds toward negative infinity, so 2.679 prints "2.67" and -2.671 prints "-2.68".
        // Grouping is off, so 1234567.5 prints "1234567.50".
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(d);
    }

    public static String doubleRemovedTrailZero(double d) {
        // The optional # digits drop trailing zeros, and rounding stays at the default half-even:
        // 2.50 gives "2.5" and 3.0 gives "3".
        DecimalFormat df = new DecimalFormat("#,###,##0.##");
        df.setGroupingUsed(false);
        return df.format(d);
    }

    public static String doubleWithOneTrailZero(double d) {
        DecimalFormat df = new DecimalFormat("#,###,##0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(d);
    }

    public static String doubleWithNoTrailZero(double d) {
        DecimalFormat df = new DecimalFormat("#,###,##0");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(d);
    }

    public static String doubleRemovedTrailZero(String d) {
        DecimalFormat df = new DecimalFormat("#,###,##0.##");
        df.setGroupingUsed(false);
        // Null or unparseable text is formatted as "0".
        return df.format(parseDoubleFromString(d, 0));
    }
}
