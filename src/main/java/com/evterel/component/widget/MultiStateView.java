/*
 * Switches a frame between its own children and a progress wheel that it adds on first use, by
 * setting the visibility of every child on each setStatus call.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A frame that shows its content (STATUS_CONTENT) or a loading wheel instead (STATUS_LOADING).
 */
public class MultiStateView extends FrameLayout {

    /**
     * These are only compared for equality. Any other value hides every child, the loading wheel
     * included.
     */
    public static final int STATUS_CONTENT = 10001;
    public static final int STATUS_LOADING = 10002;

    private ProgressBar loading;
    private int status = STATUS_CONTENT;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // The wheel is created once on the first setStatus and kept. It is added last and centred,
        // so it draws above the content.
        if (loading == null) {
            loading = new ProgressBar(getContext());
            addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show = child == loading ? status == STATUS_LOADING : status == STATUS_CONTENT;
            // INVISIBLE rather than GONE keeps the hidden children's space, so the frame's size
            // stays the same between states.
            child.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }
}
