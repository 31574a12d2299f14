package com.quanora.zhuanche.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fee detail of a budget or of a finished order: the model, the fee items, the discounts,
 * the total, the pricing rule's id and a remark.
 */
public class FeeDetailBean implements Serializable {
    private String modelName;
    private List<FeeDetailListBean> feeDetail = new ArrayList<>();
    private List<KeyValueBean> couponFee = new ArrayList<>();
    private String budgetFee;
    private long chargingId;
    private String remark;

    public String getModelName() {
        return modelName;
    }

    public List<FeeDetailListBean> getFeeDetail() {
        return feeDetail;
    }

    public List<KeyValueBean> getCouponFee() {
        return couponFee;
    }

    public String getBudgetFee() {
        return budgetFee;
    }

    public long getChargingId() {
        return chargingId;
    }

    public String getRemark() {
        return remark;
    }
}
