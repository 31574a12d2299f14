/*
 * Turns touches on a TextView into tap and long-press calls on the PhoneClickSpan under the
 * finger, choosing between them by how long the finger stayed down compared with the system
 * long-press timeout. ACTION_DOWN records the time and the span hit and tags the widget. ACTION_UP
 * measures the elapsed time and calls onClick or onSpanLongClick. findSpans maps a touch point to
 * a character offset in the text layout. getInstance hands out one shared instance, so every
 * widget using it shares pressTime and pendingSpan.
 */
package com.garvoza.pinche;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class SpanTouchMovement extends LinkMovementMethod {

    private static LinkMovementMethod instance;
    private long pressTime;
    private PhoneClickSpan pendingSpan;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanTouchMovement();
        }
        return instance;
    }


    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Both tags are cleared on every press, so a flag from an earlier gesture cannot carry
        // into this one; long_click_id is set again only when the press lands on a span.
        if (action == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
            PhoneClickSpan[] spans = findSpans(widget, buffer, event);
            widget.setTag(R.id.long_click_id, null);
            widget.setTag(R.id.click_id, null);
            if (spans.length != 0) {
                pendingSpan = spans[0];
                widget.setTag(R.id.long_click_id, true);
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            long longPressTime = ViewConfiguration.getLongPressTimeout();
            long cost = now - pressTime;
            PhoneClickSpan[] spans = findSpans(widget, buffer, event);
            if (spans.length != 0) {
                // Example: if the timeout is 500 ms, a release after 200 ms counts as a click and
                // one after 700 ms as a long press.
                if (cost < longPressTime) {
                    widget.setTag(R.id.click_id, true);
                    spans[0].onClick(widget);
                } else {
                    if (widget.getTag(R.id.long_click_id) != null && (boolean) widget.getTag(R.id.long_click_id)) {
                        spans[0].onSpanLongClick(widget);
                    }
                }
                buffer.setSpan(new BackgroundColorSpan(0x00000000), buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // When the finger is released off any span, a long press still fires on the span
                // recorded at ACTION_DOWN, while a short touch does nothing.
                if (widget.getTag(R.id.long_click_id) != null && (boolean) widget.getTag(R.id.long_click_id)) {
                    if (cost >= longPressTime && pendingSpan != null) {
                        pendingSpan.onSpanLongClick(widget);
                    }
                }
            }
        }
        // Returning true consumes every event, moves and cancels included, so LinkMovementMethod's
        // own handling never runs.
        return true;
    }


    private PhoneClickSpan[] findSpans(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        //设置点击弹起坐标
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        // Subtracting padding and adding scroll turns view coordinates into layout coordinates;
        // e.g. a touch at x=120 with 16 px total left padding and scrollX 0 gives x=104.
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // The zero-length range off..off returns any PhoneClickSpan covering that character; an
        // empty array means no span was hit.
        return buffer.getSpans(off, off, PhoneClickSpan.class);
    }
}
