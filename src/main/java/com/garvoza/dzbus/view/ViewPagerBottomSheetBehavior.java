package com.garvoza.dzbus.view;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * A bottom sheet behaviour for a sheet that holds a ViewPager of lists: when the page changes,
 * invalidateScrollingChild has the sheet look for its scrolling list again (by laying the sheet
 * out again, which is when the behaviour finds it).
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private V sheet;

    /**
     * The sheet's behaviour; a sheet that still has a plain BottomSheetBehavior gets this one in its
     * place, keeping whether it may be hidden.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (behavior instanceof ViewPagerBottomSheetBehavior) {
            return (ViewPagerBottomSheetBehavior<V>) behavior;
        }
        ViewPagerBottomSheetBehavior<V> own = new ViewPagerBottomSheetBehavior<>();
        if (behavior instanceof BottomSheetBehavior) {
            own.setHideable(((BottomSheetBehavior) behavior).isHideable());
        }
        own.sheet = view;
        ((CoordinatorLayout.LayoutParams) params).setBehavior(own);
        return own;
    }

    public void invalidateScrollingChild() {
        if (sheet != null) {
            sheet.requestLayout();
        }
    }
}
