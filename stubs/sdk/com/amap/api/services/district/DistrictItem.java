package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for a district found by Amap's district search: its codes, its centre and the
 * districts one level below it.
 */
public class DistrictItem {

    String name;
    String citycode;
    String adcode;
    LatLonPoint center;
    final List<DistrictItem> subDistrict = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getAdcode() {
        return adcode;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    public List<DistrictItem> getSubDistrict() {
        return subDistrict;
    }
}
