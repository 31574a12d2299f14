package com.garvoza.pinche.adapter;

import android.view.View;

import com.evterel.common.entity.QueryLineListBean;

/**
 * A tap on a run row, or on the list's footer (then bean is null).
 */
public interface OnBanciItemClickListener {
    void onItemClick(View view, QueryLineListBean bean);
}
