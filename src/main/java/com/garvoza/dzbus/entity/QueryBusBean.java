package com.garvoza.dzbus.entity;

import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * A page of runs and the number of runs in all.
 */
public class QueryBusBean extends EmResult {

    public List<QueryLineListBean> data;
    public int total;
}
