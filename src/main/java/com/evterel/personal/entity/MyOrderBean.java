package com.evterel.personal.entity;

import com.evterel.personal.interfaces.IType;

/**
 * One order of any business in the passenger's lists. The list carries the order's id as
 * orderId, the name the business screens read from the order handed to them.
 */
public class MyOrderBean implements IType {

    public long id;
    public long orderId;
    public String serviceType;
    public String orderType;
    public int status;
    public long created;
    public long bookTime;
    public double refundMoney;
    public String driverName;
    public OrderFee orderFee;
    public Site startSite;
    public Site endSite;

    public Site getStartSite() {
        return startSite;
    }

    public Site getEndSite() {
        return endSite;
    }

    @Override
    public int getIType() {
        return 100001;
    }

    public static class OrderFee {
        public double totalFee;
        public double budgetFee;
        public double realPay;
    }

    public static class Site {
        public String address;
    }
}
