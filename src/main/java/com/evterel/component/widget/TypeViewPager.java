package com.evterel.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of vehicle models: a ViewPager whose neighbouring pages show beside the current one.
 */
public class TypeViewPager extends ViewPager {

    public TypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }
}
