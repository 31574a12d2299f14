package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Fee detail row: the header with the vehicle model's name.
 */
public class AdapterHeaderBean implements IType {
    private String modelName;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    @Override
    public int getIType() {
        return 100000;
    }
}
