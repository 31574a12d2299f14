/*
 * Draws five star paths, recomputed on every frame, and maps the touch x-position to a whole-star
 * mark. setStarMark clamps the mark and repaints. onTouchEvent adds a floor of one star and calls
 * the listener only when the mark changes.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row for a mark from the minimum to 5 in whole stars. A touch or a drag sets the
 * mark to the star under the finger (never below the minimum) and tells the listener when it
 * changes; setStarMark only shows a mark.
 */
public class RatingBar extends View {

    private static final int STARS = 5;

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    /**
     * The lower bound for both setStarMark and touch; it is 0 by default. Set it before
     * setStarMark, because changing it does not re-clamp the current mark.
     */
    private float minMark;
    private float starMark;
    private OnStarChangeListener onStarChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(0xFFFFB300);
        offPaint.setColor(0xFFDDDDDD);
    }

    public void setMinMark(float minMark) {
        this.minMark = minMark;
    }

    public void setStarMark(float mark) {
        // Clamps to [minMark, 5] without rounding. For example, setStarMark(3.4) keeps 3.4, and
        // onDraw then lights four stars, since i < 3.4 holds for i = 0 to 3.
        starMark = Math.max(minMark, Math.min(STARS, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        onStarChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star is 32dp. On a density-2 screen that is 64px, so the view asks for 320x64px,
        // and resolveSize shrinks this to fit the parent's limits.
        int starSize = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * STARS, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float width = getWidth() / (float) STARS;
            // Star number from x, rounded up. With a width of 500px each star is 100px wide, so x
            // = 250 gives ceil(2.5) = 3. A view not yet laid out (zero width) keeps its current
            // mark.
            float mark = width <= 0 ? starMark : (float) Math.ceil(event.getX() / width);
            // A touch never gives less than one star, even when minMark is 0. For example, x = 0
            // gives ceil(0) = 0, which is raised to 1.
            mark = Math.max(Math.max(1, minMark), Math.min(STARS, mark));
            // Repeated MOVE events over the same star do not call the listener again.
            if (mark != starMark) {
                setStarMark(mark);
                if (onStarChangeListener != null) {
                    onStarChangeListener.onStarChange(starMark);
                }
            }
            // Consuming DOWN is what makes the MOVE and UP events of the same gesture arrive here.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) STARS;
        // The outer radius is 45% of the smaller of cell width and view height, so each star fits
        // whichever side is tighter. Inner points use 40% of that radius.
        float radius = Math.min(width, getHeight()) * 0.45f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            float cx = width * i + width / 2;
            float cy = getHeight() / 2f;
            for (int p = 0; p < 10; p++) {
                // Ten points 36° apart, starting straight up at -90° and alternating between outer
                // and inner radius, trace a five-pointed star.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.4f;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) star.moveTo(x, y); else star.lineTo(x, y);
            }
            star.close();
            canvas.drawPath(star, i < starMark ? onPaint : offPaint);
        }
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }
}
