package com.evterel.personal.entity;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.utils.TimeUtil;

/**
 * A paid order that may be invoiced; rows are grouped by the month of the order.
 */
public class InvoiceListBean implements Sticky {
    public long id;
    public double realPay;
    /** Seconds. */
    public long created;
    public boolean isSelect;
    private Site startSite;
    private Site endSite;

    public static class Site {
        public String address;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public Site getStartSite() {
        return startSite;
    }

    public Site getEndSite() {
        return endSite;
    }

    @Override
    public String groupTag() {
        return TimeUtil.getTime("yyyy年MM月", created * 1000);
    }
}
