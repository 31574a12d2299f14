/*
 * A key and value pair for one breakdown line, read and written through getters and setters.
 */
package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Fee detail row: one line of a fee item's breakdown.
 */
public class AdapterSubtitleBean implements IType {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getIType() {
        // The fields match the fee item row, so only 100003 versus 100002 tells the two rows
        // apart.
        return 100003;
    }
}
