/*
 * A page of balance movements, with the count of all of them.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class MoneyListResult extends EmResult {
    public long total;
    public List<MoneyListBean> data;
}
