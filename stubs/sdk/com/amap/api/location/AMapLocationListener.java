package com.amap.api.location;

/*
 * Stand-in for Amap's location SDK: receives each fix of an AMapLocationClient.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
