package com.amap.api.services.district;

/*
 * Stand-in for the query of Amap's district search: the name of the district looked for.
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
}
