package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

/**
 * One page of notices, with how many there are in all.
 */
public class NoticeListResult extends EmResult {
    public long total;
    public List<NoticeBean> data;
}
