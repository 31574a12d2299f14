/*
 * Its setters and page callbacks only store values and ask for a redraw; onDraw lays out the row
 * from the stored count, index and offset.
 */
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/*
 * Stand-in for MagicIndicator's CircleNavigator (a page indicator library, not served here): one
 * hollow circle per page in a centred row, and a filled circle on the current page that slides
 * along while the pager scrolls.
 */
public class CircleNavigator extends View {

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleCount;
    private int circleColor;
    private int currentIndex;
    private float offset;

    public CircleNavigator(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset) {
        currentIndex = position;
        offset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        currentIndex = position;
        offset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 3 * density;
        float spacing = 8 * density;
        float stroke = density;
        float rowWidth = circleCount * 2 * radius + Math.max(0, circleCount - 1) * spacing;
        float startX = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(startX + i * (2 * radius + spacing), y, radius, paint);
        }
        if (circleCount > 0) {
            paint.setStyle(Paint.Style.FILL);
            float x = startX + (currentIndex + offset) * (2 * radius + spacing);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
