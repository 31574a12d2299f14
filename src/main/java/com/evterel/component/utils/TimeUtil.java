package com.evterel.component.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the app.
 */
public class TimeUtil {

    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A time the backend gives in seconds, as "2024-05-01 08:30".
     */
    public static String YearMonHm(long seconds) {
        return getTime("yyyy-MM-dd HH:mm", seconds * 1000);
    }
}
