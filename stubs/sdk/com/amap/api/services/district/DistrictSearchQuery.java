package com.amap.api.services.district;

/*
 * Stand-in for Amap's district search: the district asked for, by name or code.
 */
public class DistrictSearchQuery {

    private String keywords;
    private boolean showBoundary;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setShowBoundary(boolean showBoundary) {
        this.showBoundary = showBoundary;
    }

    public boolean isShowBoundary() {
        return showBoundary;
    }
}
