package com.amap.api.fence;

import java.util.List;

/*
 * Stand-in for Amap's geofence (location SDK): told when fences have been added.
 */
public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> fences, int errorCode, String customId);
}
