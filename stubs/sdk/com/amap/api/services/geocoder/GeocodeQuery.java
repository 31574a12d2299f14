package com.amap.api.services.geocoder;

/*
 * Stand-in for Amap's geocoding: a lookup of a place's name, within a city (or anywhere, null).
 */
public class GeocodeQuery {

    private final String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
