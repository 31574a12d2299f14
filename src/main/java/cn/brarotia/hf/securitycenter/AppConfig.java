package cn.brarotia.hf.securitycenter;

import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

/**
 * What the security centre knows of the passenger and the current trip. SecurityDialog sets it
 * when a trip screen builds one; TripShareDialog and CallPoliceActivity read it.
 */
public class AppConfig {

    /** The security centre's server, and the host its share links are on. */
    public static String baseUrl;
    public static String shareUrlPrefix;

    public static String token;
    public static long userId;
    public static String userPhone;
    public static String userName;

    /** 0 when no trip is running. */
    public static long orderId;
    public static SecOrderInfo currentOrderInfo;

    /** Where the passenger was when the security centre was opened. */
    public static String address;
    public static double latitude;
    public static double longitude;

    public static String wxAppId = com.evterel.component.AppConfig.WX_APP_ID;
    public static String qqAppId = com.evterel.component.AppConfig.QQ_APP_ID;
}
