package com.luck.picture.lib.tools;

import android.content.Context;

/*
 * Stand-in for PictureSelector's screen helper (the library is served only in another API):
 * density-independent pixels to pixels.
 */
public class ScreenUtils {
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
