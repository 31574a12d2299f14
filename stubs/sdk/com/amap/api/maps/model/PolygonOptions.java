package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's 3D map SDK (not served): how a polygon is to be added.
 */
public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    boolean visible = true;
    int strokeColor = 0xff000000;
    int fillColor;
    float strokeWidth = 10;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions add(LatLng... points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) this.points.add(point);
        return this;
    }

    public PolygonOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
