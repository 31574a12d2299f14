package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evterel.component.AppConfig;
import com.evterel.component.app.AppManager;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.push.MqttManager;
import com.google.gson.Gson;

import java.util.Random;

/**
 * Reads the passenger's state that the app keeps in its preferences.
 */
public class EmUtil {

    public static final String SP_LAST_LOC = "SP_LAST_LOC";

    /** The home screen, which shows the logged-out state again after a logout. */
    private static final String HOME = "com.evterel.common.activity.HomeMapActivity";

    public static long getPasId() {
        return XApp.getPreferences().getLong("driverId", 0);
    }

    public static boolean getIsLogin() {
        return XApp.getPreferences().getBoolean("isLogin", false);
    }

    public static String getAppKey() {
        return AppConfig.APP_KEY;
    }

    /**
     * The last fix of the location service; before the first one, a location whose poiName is
     * "未知".
     */
    public static EmLoc getLastLoc() {
        String json = XApp.getPreferences().getString(SP_LAST_LOC, "");
        EmLoc loc = StringUtils.isBlank(json) ? null : new Gson().fromJson(json, EmLoc.class);
        if (loc == null) {
            loc = new EmLoc();
            loc.poiName = "未知";
            loc.address = "未知";
            loc.city = "";
            loc.district = "";
            loc.adCode = "";
            loc.cityCode = "";
        }
        return loc;
    }

    public static CompanyInfo getCompanyInfo() {
        String json = XApp.getPreferences().getString("SP_COMPANY_INFO", "");
        CompanyInfo info = StringUtils.isBlank(json) ? null : new Gson().fromJson(json, CompanyInfo.class);
        return info == null ? getDefaultCompany() : info;
    }

    public static long getCompanyId() {
        return getCompanyInfo().id;
    }

    /**
     * The company of an area that no company serves: id 0, placed at the last location.
     */
    public static CompanyInfo getDefaultCompany() {
        EmLoc loc = getLastLoc();
        CompanyInfo info = new CompanyInfo();
        info.id = 0;
        info.companyName = "";
        info.telephone = "";
        info.lat = loc.latitude;
        info.lon = loc.longitude;
        info.adCode = loc.adCode;
        info.cityCode = loc.cityCode;
        info.city = loc.city;
        info.area = loc.district;
        return info;
    }

    /**
     * A string of letters and digits of the given length, e.g. the key of a captcha image.
     */
    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(chars.charAt(random.nextInt(chars.length())));
        return out.toString();
    }

    /**
     * The permission that guards the app's own broadcasts (a signature permission the manifest
     * declares): only senders signed as the app reach receivers registered with it.
     */
    public static String getBroadCastPermission() {
        return XApp.getInstance().getPackageName() + ".permission.BROADCAST";
    }

    /**
     * Logs the passenger out on this device: the push connection is closed, the saved login
     * (token, passenger, cached profile) is removed, the open screens are closed and the home
     * screen starts anew, logged out.
     */
    public static void employLogout(Context context) {
        MqttManager.release();
        XApp.getEditor().putBoolean("isLogin", false)
                .remove("sp_token")
                .remove("driverId")
                .remove("passenger_name")
                .remove("passenger_phone")
                .remove("userInfo")
                .apply();
        AppManager.getInstance().finishAll();
        Intent intent = new Intent().setClassName(context, HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
