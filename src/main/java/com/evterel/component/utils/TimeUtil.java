package com.evterel.component.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /**
     * A time in the given pattern as milliseconds; 0 when the text does not fit the pattern.
     */
    public static long parseTime(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The day of the week of the calendar's date, as 星期一 to 星期日.
     */
    public static String getWeekDayXingqi(Calendar calendar) {
        return new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
