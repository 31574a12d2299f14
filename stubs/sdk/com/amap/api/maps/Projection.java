package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/*
 * Stand-in for Amap's 3D map SDK (not served): turns points into screen pixels and back, Web
 * Mercator with 256 px tiles (2^zoom of them around the world), the camera's target at the
 * view's centre.
 */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    static double worldY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    static double lng(double x, double size) {
        return x / size * 360 - 180;
    }

    static double lat(double y, double size) {
        double n = Math.PI - 2 * Math.PI * y / size;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Uses only the camera's target and zoom, ignoring its tilt and bearing; the SDK maps points
     * as the turned, tilted map is drawn.
     */
    public Point toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom);
        double x = worldX(point.longitude, size) - worldX(camera.target.longitude, size) + width / 2.0;
        double y = worldY(point.latitude, size) - worldY(camera.target.latitude, size) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(camera.zoom);
        double x = worldX(camera.target.longitude, size) + point.x - width / 2.0;
        double y = worldY(camera.target.latitude, size) + point.y - height / 2.0;
        return new LatLng(lat(y, size), lng(x, size));
    }
}
