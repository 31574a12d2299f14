/*
 * Draws the letters in equal-height cells down the view and maps a touch's y-position to a cell
 * index. chosen holds the cell under the finger, which is drawn in red, and goes back to -1 when
 * the finger lifts or the gesture is cancelled.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical letter index beside a list. Touching or sliding over a letter reports it to the
 * listener and shows it in the hint view while the finger is down.
 */
public class SideBar extends View {

    /**
     * Empty until setLetters is called. While it is empty, onDraw draws nothing and onTouchEvent
     * declines touches.
     */
    private String[] letters = new String[0];
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is touched. The listener fires only when this index changes, not on every
     * move.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) return;
        float cell = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.RED : Color.DKGRAY);
            // The baseline is the cell centre plus a third of the text size, which roughly centres
            // each glyph in its cell.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views. It also avoids dividing by a zero
        // height before layout.
        if (letters.length == 0 || getHeight() == 0) return false;
        // Clamped so that sliding past either end picks the first or last letter. With 26 letters
        // and a height of 520, y = 130 gives 130/520*26 = 6.5, cast to 6; y = -100 gives -5,
        // clamped to 0.
        int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / getHeight() * letters.length)));
        // UP or CANCEL hides the hint and clears the highlight but does not call the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) textView.setVisibility(View.INVISIBLE);
        } else if (index != chosen) {
            chosen = index;
            if (listener != null) listener.onTouchingLetterChanged(letters[index]);
            if (textView != null) {
                textView.setText(letters[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the rest of this gesture's move events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
