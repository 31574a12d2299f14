package com.evterel.common.entity;

/**
 * One row of a refund or fee detail: what it is and its amount or note.
 */
public class RefundDetailListBean {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
