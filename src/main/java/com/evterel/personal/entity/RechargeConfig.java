package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * The amounts a passenger may recharge, in yuan.
 */
public class RechargeConfig extends EmResult {
    public List<Double> data;
}
