/*
 * Lays out the children side by side, the first as wide as the layout and the rest to its right
 * beyond the edge, then reveals them by scrolling the whole layout sideways. onInterceptTouchEvent
 * takes a horizontal move past the touch slop away from the children. onTouchEvent follows the
 * finger within [0, menu width] and snaps open or shut on release. The scroll offset is the only
 * record of whether the menu is open.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row with a menu behind it: the first child is the row, the others (e.g. a delete
 * button) stand to its right and come into view when the row is swiped left. A swipe past half
 * the menu opens it, a shorter one closes it again. Swiping can be switched off per row.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * How far in pixels a finger must move sideways before the gesture counts as a swipe rather
     * than a tap on a child.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    private float downX;
    private float lastX;
    /**
     * Set once a move passes the slop. While it is true, intercept returns true and the rest of
     * the gesture goes to onTouchEvent instead of the children.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        // Turning swiping off also snaps an open row shut.
        if (!swipeEnable) close();
    }

    /** Puts the row back over its menu. */
    public void close() {
        scrollTo(0, 0);
    }

    /**
     * The sum of the measured widths of every child after the first, which is the farthest the row
     * can scroll. It is only meaningful after onMeasure.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The row is forced to the full width. Menu children keep the width their layout
            // params ask for.
            int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
        // A second pass stretches each menu child to the row's height. For example, a 40px-tall
        // button beside an 80px row is measured again at exactly 80px.
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed left to right from 0, so the menu starts at the layout's right
            // edge and stays off-screen until the layout scrolls.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Stops the parent, such as a scrolling list, from taking the gesture once the swipe
            // has started.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN arrives here only when no child consumed it. Returning true keeps the
                // rest of the gesture coming.
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scrolls by the finger's movement since the last event. A finger moving 30px left
                // raises scrollX by 30, kept within [0, menuWidth].
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps by half the menu width. With a 200px menu, scrollX 120 opens fully to 200,
                // and scrollX 90 closes to 0.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
