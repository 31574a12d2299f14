package com.quanora.zhuanche.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One fee item of a fee detail, its amount and its breakdown.
 */
public class FeeDetailListBean implements Serializable {
    private String key;
    private String value;
    private List<FeeDetailListDetailBean> detail = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<FeeDetailListDetailBean> getDetail() {
        return detail;
    }
}
