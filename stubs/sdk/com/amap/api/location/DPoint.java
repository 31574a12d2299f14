package com.amap.api.location;

/*
 * Stand-in for Amap's location SDK: a point (latitude, longitude) of a geofence.
 */
public class DPoint {

    private final double latitude;
    private final double longitude;

    public DPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
