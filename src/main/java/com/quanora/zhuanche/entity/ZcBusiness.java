/*
 * Holds one business's logo, name, booking and taxi flags, its vehicle models and a selection
 * flag. getIcon and getLogo read the same field, and so do getText and getBusinessName. equals and
 * hashCode cover every field except isTaxiNormal.
 */
package com.quanora.zhuanche.entity;

import java.util.List;

public class ZcBusiness {

    private String logo;
    private long businessId;
    private String businessName;
    private int isBook;
    private int isTaxiNormal;
    /**
     * Public and assigned directly; it is also part of equals and hashCode.
     */
    public List<VehicleModel> businessVehicleModelVos;

    /**
     * Included in equals and hashCode, so toggling selection changes equality and the hash.
     */
    private boolean select;

    public long getBusinessId() {
        return businessId;
    }

    /**
     * Takes an int that is widened into the long field.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Same field as getLogo; setIcon writes it.
     */
    public String getIcon() {
        return logo;
    }

    public void setIcon(String iconUrl) {
        this.logo = iconUrl;
    }

    /**
     * Same field as getBusinessName; setText writes it.
     */
    public String getText() {
        return businessName;
    }

    public void setText(String text) {
        this.businessName = text;
    }

    public String getLogo() {
        return logo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public int getIsBook() {
        return isBook;
    }

    public void setIsBook(int isBook) {
        this.isBook = isBook;
    }

    /**
     * Compares id, isBook, select, logo, name and the model list, the list element by element
     * through List.equals; isTaxiNormal is left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZcBusiness that = (ZcBusiness) o;

        if (businessId != that.businessId) return false;
        if (isBook != that.isBook) return false;
        if (select != that.select) return false;
        if (logo != null ? !logo.equals(that.logo) : that.logo != null)
            return false;
        if (businessName != null ? !businessName.equals(that.businessName) : that.businessName != null)
            return false;
        return businessVehicleModelVos != null ? businessVehicleModelVos.equals(that.businessVehicleModelVos) : that.businessVehicleModelVos == null;

    }

    /**
     * Uses the same fields as equals, so equal objects hash alike; changing select or the list
     * after adding the object to a hash set or map key changes its hash.
     */
    @Override
    public int hashCode() {
        int result = logo != null ? logo.hashCode() : 0;
        result = 31 * result + (businessName != null ? businessName.hashCode() : 0);
        // Folds the 64-bit id into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (businessId ^ (businessId >>> 32));
        result = 31 * result + isBook;
        result = 31 * result + (businessVehicleModelVos != null ? businessVehicleModelVos.hashCode() : 0);
        result = 31 * result + (select ? 1 : 0);
        return result;
    }

    public int getIsTaxiNormal() {
        return isTaxiNormal;
    }

    public void setIsTaxiNormal(int isTaxiNormal) {
        this.isTaxiNormal = isTaxiNormal;
    }
}
