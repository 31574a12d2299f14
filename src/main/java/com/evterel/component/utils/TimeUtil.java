package com.evterel.component.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them. The backend sends times in seconds.
 */
public class TimeUtil {

    /**
     * A time in seconds as year, month, day, hours and minutes, e.g. 2024-05-01 14:03.
     */
    public static String YearMonHm(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
