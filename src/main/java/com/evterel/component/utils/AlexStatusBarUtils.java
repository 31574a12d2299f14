/*
 * On Lollipop and newer the window lays its content under the status bar and paints the bar
 * transparent; older versions use the translucent flag instead. The offset view's top padding then
 * grows by the bar's height.
 */
package com.evterel.component.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets a screen draw under a transparent status bar; the view given, if any, is pushed down by the
 * status bar's height.
 */
public class AlexStatusBarUtils {

    public static void setTransparentStatusBar(Activity activity, View needOffsetView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared because setStatusBarColor has no effect while it is
            // set.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (needOffsetView != null) {
            // Padding is added to the existing top padding, so calling this twice on one view
            // shifts it down twice.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                    needOffsetView.getPaddingTop() + UIStatusBarHelper.getStatusbarHeight(activity),
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }
}
