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

    /**
     * Whether the text is a mainland mobile number: 11 digits starting 1 and then 3 to 9.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * A seat as the rider lists name it, by the car's seat type (1 a five-seat car, else seven)
     * and the seat's number (1 beside the driver): "副驾 1号座", "后排 3号座".
     */
    public static String getPassengerDesc(int seatType, int sort) {
        String desc;
        if (sort == 1) {
            desc = "副驾";
        } else if (seatType != 1 && sort <= 3) {
            desc = "中排";
        } else {
            desc = "后排";
        }
        return desc + " " + sort + "号座";
    }
}
