package com.evterel.component.entity;

import java.io.Serializable;

/**
 * A reward of an activity (register, order, invite, ...): a discount (resourcesType 1) or an
 * amount off.
 */
public class RecordResource implements Serializable {
    public long id;
    public int activityType;
    public String activityTips;
    public String resourcesName;
    public int resourcesType;
    public double discount;
    public double deductible;
}
