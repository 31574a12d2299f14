package com.quanora.zhuanche.entity;

/**
 * The fare estimate of a special-car ride: the total after the coupon, whether it is paid
 * before the ride, the coupon applied and its amount, and the fee detail.
 */
public class BudgetBean {
    public Double budgetFee;
    public boolean prepayment;
    public long couponId;
    public double couponFee;
    public FeeDetailBean feeDetail;
}
