/*
 * Styles a span of text as a green link without underline. Tapping it dials the company telephone
 * from EmUtil's company info, or shows a toast when there is no number; SpanTouchMovement
 * dispatches its taps and long presses.
 */
package com.garvoza.pinche;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;

public class PhoneClickSpan extends ClickableSpan {

    private Context context;

    public PhoneClickSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null company info and an empty telephone both fall through to the toast, so
        // PhoneUtil.call only gets a non-empty number.
        if (EmUtil.getCompanyInfo() != null && !TextUtils.isEmpty(EmUtil.getCompanyInfo().telephone)) {
            // The stored context is cast to Activity here, so the span must be built with an
            // Activity context.
            PhoneUtil.call((Activity) context, EmUtil.getCompanyInfo().telephone);
        } else {
            ToastUtil.showMessage(context, "电话号码为空");
        }
    }

    public void onSpanLongClick(@NonNull View widget) {
        Log.e("WeilanActivity", "spanLongClick");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(ContextCompat.getColor(context, R.color.colorGreen));
        ds.setUnderlineText(false);
    }
}
