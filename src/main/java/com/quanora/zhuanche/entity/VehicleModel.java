/*
 * A plain data holder for one vehicle model, whose equality depends on all six fields.
 */
package com.quanora.zhuanche.entity;

import java.util.Objects;

/**
 * A vehicle model of a business: its name, remark and picture (a path on the image server).
 */
public class VehicleModel {
    public long businessId;
    public long companyId;
    public long modelId;
    public String modelName;
    public String vehicleRemark;
    public String modelPicture;

    /**
     * Compares every field, with nulls matched through Objects.equals. Because it uses instanceof,
     * subclasses can also compare equal. Two models with the same ids but a different picture path
     * are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VehicleModel)) return false;
        VehicleModel that = (VehicleModel) o;
        return businessId == that.businessId && companyId == that.companyId && modelId == that.modelId
                && Objects.equals(modelName, that.modelName) && Objects.equals(vehicleRemark, that.vehicleRemark)
                && Objects.equals(modelPicture, that.modelPicture);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal models always get equal
        // hashes.
        return Objects.hash(businessId, companyId, modelId, modelName, vehicleRemark, modelPicture);
    }
}
