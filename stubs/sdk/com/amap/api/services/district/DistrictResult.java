package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.List;

/*
 * Stand-in for Amap's district search: the districts found and the search's outcome code.
 */
public class DistrictResult {

    private final DistrictSearchQuery query;
    private final List<DistrictItem> district;
    private final AMapException exception;

    DistrictResult(DistrictSearchQuery query, List<DistrictItem> district, AMapException exception) {
        this.query = query;
        this.district = district;
        this.exception = exception;
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public List<DistrictItem> getDistrict() {
        return district;
    }

    public AMapException getAMapException() {
        return exception;
    }
}
