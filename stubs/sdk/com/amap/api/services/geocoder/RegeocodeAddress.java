package com.amap.api.services.geocoder;

import com.amap.api.location.PlaceData;
import com.amap.api.services.core.PoiItem;

import java.util.List;

/*
 * Stand-in for Amap's geocoding: the address of a point, with the POIs around it.
 */
public class RegeocodeAddress {

    private final String formatAddress;
    private final PlaceData.Place place;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, PlaceData.Place place, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.place = place;
        this.pois = pois;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return place.province;
    }

    public String getCity() {
        return place.city;
    }

    public String getCityCode() {
        return place.cityCode;
    }

    public String getDistrict() {
        return place.district;
    }

    public String getAdCode() {
        return place.adCode;
    }

    public String getTownship() {
        return place.township;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
