package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * A page of the passenger's orders and the count of all of them.
 */
public class MyOrderResult extends EmResult {
    public long total;
    public List<MyOrderBean> data;
}
