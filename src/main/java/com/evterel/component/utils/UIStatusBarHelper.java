package com.evterel.component.utils;

import android.content.Context;

/**
 * The status bar's height, for screens that draw under it.
 */
public class UIStatusBarHelper {

    public static int getStatusbarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
