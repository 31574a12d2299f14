package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * The reply with an order's refund and fee details, its rows in data.
 */
public class RefundDetail extends EmResult {

    private List<RefundDetailListBean> data;

    public List<RefundDetailListBean> getDataList() {
        return data;
    }
}
