package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers around the phone's keyboard, and dialling a number (the dialler opens with it).
 */
public class PhoneUtil {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void call(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessage(activity, "暂无电话号码");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
