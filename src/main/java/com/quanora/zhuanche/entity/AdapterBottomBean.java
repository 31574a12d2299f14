/*
 * A mutable row bean for the fee total, the pricing rule id and the remark. budget is a
 * CharSequence, so styled text can be set directly.
 */
package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Fee detail row: the total, the pricing rule's id and the remark.
 */
public class AdapterBottomBean implements IType {
    private CharSequence budget;
    private long chargingId;
    private String desc;

    public CharSequence getBudget() {
        return budget;
    }

    public void setBudget(CharSequence budget) {
        this.budget = budget;
    }

    public long getChargingId() {
        return chargingId;
    }

    public void setChargingId(long chargingId) {
        this.chargingId = chargingId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getIType() {
        // Has to differ from the other row codes: 100000, 100002, 100003 and 100004 in the sibling
        // beans.
        return 100001;
    }
}
