package com.evterel.component.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them.
 */
public class TimeUtil {

    /**
     * A time in milliseconds in the given pattern.
     */
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A time in seconds, as the backend sends them, as year, month, day, hour and minute.
     */
    public static String YearMonHm(long seconds) {
        return getTime("yyyy-MM-dd HH:mm", seconds * 1000L);
    }
}
