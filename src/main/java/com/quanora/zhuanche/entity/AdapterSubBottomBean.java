package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Fee detail row: a discount line, in its own text size and colour ("#rrggbb").
 */
public class AdapterSubBottomBean implements IType {
    public String key;
    public String value;
    public int size;
    public String color;

    public AdapterSubBottomBean(String key, String value, int size, String color) {
        this.key = key;
        this.value = value;
        this.size = size;
        this.color = color;
    }

    @Override
    public int getIType() {
        return 100004;
    }
}
