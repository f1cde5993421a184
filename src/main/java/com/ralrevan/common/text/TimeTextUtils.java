/*
 * Formats and parses epoch-millisecond times with three shared formatters. The static block sets
 * their patterns once, and they use the default time zone and locale. getUTC gives the current
 * epoch time.
 */
package com.ralrevan.common.text;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeTextUtils {

    private static final DateFormat secFormatter = SimpleDateFormat.getDateTimeInstance();
    private static final DateFormat timestampFormatter = SimpleDateFormat.getDateTimeInstance();
    private static final DateFormat TF_yyyyMMdd_HHmmssZ = SimpleDateFormat.getDateTimeInstance();

    static {
        ((SimpleDateFormat) secFormatter).applyPattern("yyyyMMddHHmmss");
        ((SimpleDateFormat) timestampFormatter).applyPattern("yyyy-MM-dd HH:mm:ss z");
        ((SimpleDateFormat) TF_yyyyMMdd_HHmmssZ).applyPattern("yyyyMMdd_HHmmssZ");
    }

    public static String formatHumanReadableTimestamp(long timestamp) {
        return timestampFormatter.format(new Date(timestamp));
    }

    public static long formatTimeSecs(String timeSecs) throws ParseException {
        // Reads a 14-digit "yyyyMMddHHmmss" string in the default zone and returns epoch
        // milliseconds. It throws ParseException when the start of the text does not match the
        // pattern.
        return secFormatter.parse(timeSecs).getTime();
    }

    public static String formatTimeSecs(long timeMS) {
        return secFormatter.format(new Date(timeMS));
    }

    public static String format_yyyyMMdd_HHmmssZ(long timeMS) {
        return TF_yyyyMMdd_HHmmssZ.format(new Date(timeMS));
    }

    public static long getUTC() {
        // Epoch milliseconds do not depend on the zone, so the UTC calendar gives the same instant
        // as the default one.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date date = calendar.getTime();

        return date.getTime();
    }
}
