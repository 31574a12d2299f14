package com.evterel.common.entity;

/**
 * A coupon granted to the passenger. couponType 1 is a discount (discount, e.g. 8.5 折), any other
 * type takes deductible yuan off; status 1 is usable, 2 used, 3 expired; created is in seconds and
 * the coupon holds termOfValidity days from then.
 */
public class CouonListBean {
    public long id;
    public String name;
    public int couponType;
    public double discount;
    public double deductible;
    public int status;
    public long created;
    public int termOfValidity;
}
