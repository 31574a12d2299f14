package com.evterel.common;

import com.evterel.common.activity.HomeMapActivity;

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
}
