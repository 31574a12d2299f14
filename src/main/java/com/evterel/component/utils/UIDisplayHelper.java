package com.evterel.component.utils;

import android.content.res.Resources;

/**
 * Sizes on the screen.
 */
public class UIDisplayHelper {

    /** Pixels of dp density-independent pixels on this screen. */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
