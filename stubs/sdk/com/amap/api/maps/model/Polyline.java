package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's 3D map SDK (not served): a line the map keeps until it is removed.
 */
public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final Runnable onRemove;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        onRemove.run();
    }
}
