package com.evterel.component.utils;

import java.text.DecimalFormat;

/**
 * Number formats of the app's money and discount texts.
 */
public class CommonUtil {

    /**
     * A number without trailing zeros: 10 shows as "10", 8.5 as "8.5".
     */
    public static String d2s(double d) {
        return d2s(d, "0.##");
    }

    public static String d2s(double d, String format) {
        return new DecimalFormat(format).format(d);
    }
}
