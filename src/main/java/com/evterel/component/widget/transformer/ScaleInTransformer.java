package com.evterel.component.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink as they leave the centre: full size in the middle, MIN_SCALE one page away.
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
