package com.amap.api.maps.model;

/*
 * Stand-in for Amap's 3D map SDK (not served): how a marker is to be added.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    boolean draggable;
    boolean flat;
    float rotateAngle;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * Never read by Marker, so no marker lies flat; in the SDK a flat marker lies on the map and
     * turns with it.
     */
    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
