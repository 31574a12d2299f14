package com.amap.api.services.district;

import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

/*
 * Stand-in for the result of Amap's district search: the districts found and the code the search
 * ended with.
 */
public class DistrictResult {

    private final ArrayList<DistrictItem> district;
    private final AMapException exception;

    DistrictResult(ArrayList<DistrictItem> district, AMapException exception) {
        this.district = district;
        this.exception = exception;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return district;
    }

    public AMapException getAMapException() {
        return exception;
    }
}
