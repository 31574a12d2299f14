package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for Amap's district search: a district (city, district) with its codes, centre and
 * the districts under it.
 */
public class DistrictItem {

    private final String name;
    private final String citycode;
    private final String adcode;
    private final String level;
    private final LatLonPoint center;
    private final List<DistrictItem> subDistrict;

    DistrictItem(String name, String citycode, String adcode, String level, LatLonPoint center, List<DistrictItem> subDistrict) {
        this.name = name;
        this.citycode = citycode;
        this.adcode = adcode;
        this.level = level;
        this.center = center;
        this.subDistrict = subDistrict;
    }

    public String getName() {
        return name;
    }

    public String getCitycode() {
        return citycode;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getLevel() {
        return level;
    }

    public LatLonPoint getCenter() {
        return center;
    }

    public List<DistrictItem> getSubDistrict() {
        return subDistrict;
    }
}
