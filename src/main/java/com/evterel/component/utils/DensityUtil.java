package com.evterel.component.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels and tells the screen's width.
 */
public class DensityUtil {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
