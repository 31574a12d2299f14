package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's 3D map SDK (not served): a polygon the map keeps until it is removed;
 * contains() answers point-in-polygon (ray casting on latitude and longitude).
 */
public final class Polygon {

    private final Runnable onRemove;
    private final List<LatLng> points;
    private final boolean visible;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    public Polygon(PolygonOptions options, Runnable onRemove) {
        this.points = new ArrayList<>(options.points);
        this.visible = options.visible;
        this.strokeColor = options.strokeColor;
        this.fillColor = options.fillColor;
        this.strokeWidth = options.strokeWidth;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean contains(LatLng point) {
        return contains(points, point.latitude, point.longitude);
    }

    public void remove() {
        onRemove.run();
    }

    /** Ray casting: whether (lat, lng) lies inside the polygon of the points. */
    public static boolean contains(List<LatLng> polygon, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > lat) != (b.latitude > lat)
                    && lng < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
