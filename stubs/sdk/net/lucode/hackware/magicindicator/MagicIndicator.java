/*
 * setNavigator swaps the one child, and page events reach a navigator only once one is set.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/*
 * Stand-in for MagicIndicator's MagicIndicator (a page indicator library, not served here): a
 * frame that shows its navigator and hands it the pager's page events.
 */
public class MagicIndicator extends FrameLayout {

    private CircleNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CircleNavigator navigator) {
        this.navigator = navigator;
        removeAllViews();
        if (navigator != null) {
            addView(navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    /**
     * Ignored here, unlike MagicIndicator, which forwards it.
     */
    public void onPageScrollStateChanged(int state) {
    }
}
