/*
 * Draws divider lines between the items of a RecyclerView and reserves room for them, using the
 * theme's listDivider drawable. getItemOffsets gives each item a right and a bottom gap. It leaves
 * out the bottom gap for items it judges to be in the last row, and the right gap for those in the
 * last column. isLastRow and isLastColumn make that call from the adapter position, the span count
 * and the grid's orientation. onDraw then paints a strip below and a strip to the right of every
 * attached child, and both entry points load the drawable first through ensureDivider.
 */
package com.quanora.cityline.widget;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {


    /**
     * Per-thread holder for the divider drawable; it stays empty on a thread until ensureDivider
     * runs there, so drawHorizontal and drawVertical rely on that call having happened first on
     * the same thread.
     */
    private ThreadLocal<Drawable> divider = new ThreadLocal<Drawable>();
    /**
     * The one theme attribute read by ensureDivider; index 0 of the styled array is this entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Must run before the two passes, which call divider.get() directly.
        ensureDivider(parent);
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /**
     * Position of the first item in the last row (or column) of a grid: the count less the size of
     * that line, which is a full span when the count divides evenly.
     */
    private static int lastLineStart(int childCount, int spanCount) {
        int remainder = childCount % spanCount;
        return childCount - (remainder == 0 ? spanCount : remainder);
    }

    private void ensureDivider(RecyclerView parent) {
        if (divider.get() == null) {
            // Reads listDivider from the RecyclerView context's theme; the TypedArray is recycled
            // right after the drawable is taken from it.
            final TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
            divider.set(a.getDrawable(0));
            a.recycle();
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 for any layout manager other than the two grid kinds; isLastRow and
        // isLastColumn then fall through to false, so every item gets both a right and a bottom
        // offset.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extends the bottom strip by the divider's width past the right margin so it also
            // covers the corner under the vertical strip; e.g. a child ending at x=300 with no
            // margin and a 2 px divider gets a strip reaching x=302.
            final int right = child.getRight() + params.rightMargin + divider.get().getIntrinsicWidth();
            // The strip starts at the bottom margin edge, inside the bottom offset that
            // getItemOffsets reserves.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.get().getIntrinsicHeight();
            divider.get().setBounds(left, top, right, bottom);
            divider.get().draw(c);
        }
    }


    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical strip sits just past the right margin and spans the child's height
            // including its vertical margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.get().getIntrinsicWidth();
            divider.get().setBounds(left, top, right, bottom);
            divider.get().draw(c);
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // In a grid every spanCount-th position closes a row; with 3 spans, positions 2, 5 and
            // 8 are last in their row.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // Subtracts the size of the last column. With 10 items and 3 spans that gives 9, so
                // only position 9 passes; with 9 items it gives 6, so positions 6 to 8 pass.
                childCount = lastLineStart(childCount, spanCount);
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }


    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Subtracts the size of the last row. With 9 items and 3 spans the threshold is 6, so
            // positions 6 to 8 qualify.
            childCount = lastLineStart(childCount, spanCount);
            if (pos >= childCount)
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = lastLineStart(childCount, spanCount);
                if (pos >= childCount)
                    return true;
            } else {
                // In a horizontal staggered grid the spans are rows, so every spanCount-th
                // position lands in the bottom row; with 3 spans that is positions 2, 5 and 8.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        ensureDivider(parent);
        int spanCount = getSpanCount(parent);
        // Positions are checked against the adapter's full item count, not the attached children,
        // so the last row is the last row of the whole data set.
        int childCount = parent.getAdapter().getItemCount();
        // The last-row check wins: an item in both the last row and the last column, such as
        // position 8 of 9 with 3 spans, still gets a right offset and no bottom offset.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
            // No bottom gap under the last row; the right gap stays for the vertical divider.
            outRect.set(0, 0, divider.get().getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
            // No right gap in the last column; the bottom gap stays for the horizontal divider.
            outRect.set(0, 0, 0, divider.get().getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.get().getIntrinsicWidth(),
                    divider.get().getIntrinsicHeight());
        }
    }

}
