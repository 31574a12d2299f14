package com.evterel.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterel.component.R;

/**
 * The app's tool bar: an icon on the left, the title, and an icon or a text on the right. Each
 * setter returns the tool bar so that calls can be chained.
 */
public class CusToolbar extends LinearLayout {

    private final ImageView leftIcon;
    private final TextView title;
    private final ImageView rightIcon;
    private final TextView rightText;

    public CusToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_cus_toolbar, this, true);
        leftIcon = findViewById(R.id.left_icon);
        title = findViewById(R.id.title);
        rightIcon = findViewById(R.id.right_icon);
        rightText = findViewById(R.id.right_text);
    }

    public CusToolbar setTitle(String text) {
        title.setText(text);
        return this;
    }

    /**
     * The home screens show the service region as the title.
     */
    public CusToolbar setRegionText(String region) {
        return setTitle(region);
    }

    public CusToolbar setLeftIcon(@DrawableRes int icon, View.OnClickListener listener) {
        leftIcon.setImageResource(icon);
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setOnClickListener(listener);
        return this;
    }

    /**
     * The dark back arrow on the left.
     */
    public CusToolbar setLeftBack(View.OnClickListener listener) {
        return setLeftIcon(R.mipmap.center_back_black, listener);
    }

    /**
     * An icon on the right without an action; null hides it.
     */
    public CusToolbar setRightIcon(Drawable icon) {
        rightIcon.setImageDrawable(icon);
        rightIcon.setVisibility(icon == null ? INVISIBLE : VISIBLE);
        return this;
    }

    public CusToolbar setRightIcon(@DrawableRes int icon, View.OnClickListener listener) {
        rightIcon.setImageResource(icon);
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setOnClickListener(listener);
        return this;
    }

    /**
     * The plain style: a white bar with dark text.
     */
    public CusToolbar initStyle() {
        setBackgroundColor(Color.WHITE);
        return this;
    }

    public CusToolbar setRightText(String text, View.OnClickListener listener) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        rightIcon.setVisibility(GONE);
        rightText.setOnClickListener(listener);
        return this;
    }

    public CusToolbar setTitleColor(@ColorRes int color) {
        title.setTextColor(ContextCompat.getColor(getContext(), color));
        return this;
    }

    public CusToolbar setRightTextColor(@ColorRes int color) {
        rightText.setTextColor(ContextCompat.getColor(getContext(), color));
        return this;
    }

    public CusToolbar setToolbarBackground(@ColorRes int color) {
        setBackgroundResource(color);
        return this;
    }
}
