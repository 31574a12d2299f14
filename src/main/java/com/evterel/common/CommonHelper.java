package com.evterel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evterel.common.activity.FeedBackActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.activity.LoginActivity;
import com.evterel.common.activity.RegionSelectActivity;

/**
 * Where the common screens lead to in this app.
 */
public class CommonHelper {

    /**
     * The home screen: the business tabs over the map, whose fragments cast their activity to it.
     */
    public static Class<?> getMainActivityClass() {
        return HomeMapActivity.class;
    }

    /**
     * The region title of the home screen opens the region choice, where the passenger switches
     * the service area.
     */
    public static void handleTitleClick(Activity activity) {
        activity.startActivity(new Intent(activity, RegionSelectActivity.class));
    }

    /**
     * An area without businesses offers the region choice too.
     */
    public static void onHomeClick(Activity activity) {
        handleTitleClick(activity);
    }

    /**
     * The login screen, for a passenger who is not logged in.
     */
    public static void toLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The feedback screen for one order.
     */
    public static void toFeedBack(Context context, long orderId) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.putExtra("orderId", orderId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
