/*
 * Paints the scanner's overlay from CameraManager's framing rectangle on each draw and keeps
 * itself animated. Each onDraw moves the scan line down and schedules the next draw of the framing
 * area, so the loop runs for as long as the view keeps being drawn. The line's position is the
 * only state kept between draws.
 */
package com.evterel.common.qrcode.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evterel.common.qrcode.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing square, marks its corners and runs a
 * scan line through it.
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between frames; with the 5 px step per frame the line moves about 250 px a
     * second, so a 500 px tall frame is swept in about two seconds.
     */
    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // With no manager, nothing is drawn and no redraw is scheduled, so the animation only
        // starts again on a later invalidate such as drawViewfinder.
        if (manager == null) return;
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        paint.setColor(Color.GREEN);
        // Corner arms are a tenth of the frame's width and w pixels thick; a 500 px wide frame
        // gives 50 px arms.
        int len = frame.width() / 10;
        int w = 8;
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + w, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + w, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + w, paint);
        canvas.drawRect(frame.right - w, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - w, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + w, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - w, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - w, frame.bottom - len, frame.right, frame.bottom, paint);

        // Puts the 4 px line back at the top once it would run past the bottom, and also on the
        // first draw, where lineTop is still 0.
        if (lineTop < frame.top || lineTop > frame.bottom - 4) lineTop = frame.top;
        canvas.drawRect(frame.left + w, lineTop, frame.right - w, lineTop + 4, paint);
        lineTop += 5;
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
