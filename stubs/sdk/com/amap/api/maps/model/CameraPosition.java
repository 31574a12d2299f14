package com.amap.api.maps.model;

/*
 * Stand-in for Amap's 3D map SDK (not served): where the map looks: its centre, zoom, tilt and
 * bearing (degrees clockwise from north).
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
