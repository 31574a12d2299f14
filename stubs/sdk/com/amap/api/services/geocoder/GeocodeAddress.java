package com.amap.api.services.geocoder;

import com.amap.api.location.PlaceData;
import com.amap.api.services.core.LatLonPoint;

/*
 * Stand-in for Amap's geocoding: one place a name lookup found.
 */
public class GeocodeAddress {

    private final PlaceData.Place place;

    GeocodeAddress(PlaceData.Place place) {
        this.place = place;
    }

    /**
     * A new point each call; Amap returns one stored point.
     */
    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getFormatAddress() {
        return place.address;
    }

    public String getCity() {
        return place.city;
    }

    public String getAdcode() {
        return place.adCode;
    }
}
