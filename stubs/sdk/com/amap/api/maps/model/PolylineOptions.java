package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's 3D map SDK (not served): how a line (a route) is to be added.
 */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    int color = 0xff0000ff;
    float width = 10;

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
