package com.quanora.zhuanche.entity;

import java.io.Serializable;

/**
 * One line of a fee item's breakdown (e.g. the distance beyond the starting fare).
 */
public class FeeDetailListDetailBean implements Serializable {
    private String detailName;
    private String detailFee;

    public String getDetailName() {
        return detailName;
    }

    public String getDetailFee() {
        return detailFee;
    }
}
