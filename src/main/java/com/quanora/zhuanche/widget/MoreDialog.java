package com.quanora.zhuanche.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanora.zhuanche.entity.ZcBusiness;

import java.util.List;

/**
 * All the businesses in a list, for when the tabs don't show them all; a pick is told to the
 * listener with its place in the list.
 */
public class MoreDialog {

    public interface OnClickTypeListener {
        void onClickType(ZcBusiness business, int index);
    }

    private final Activity activity;
    private final List<ZcBusiness> businesses;
    private OnClickTypeListener listener;

    public MoreDialog(Activity activity, List<ZcBusiness> businesses) {
        this.activity = activity;
        this.businesses = businesses;
    }

    public void setOnClickTypeListener(OnClickTypeListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        String[] names = new String[businesses.size()];
        for (int i = 0; i < names.length; i++) names[i] = businesses.get(i).getText();
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (listener != null) listener.onClickType(businesses.get(which), which);
                })
                .show();
    }
}
