package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/*
 * Stand-in for Amap's 3D map SDK (not served): camera moves. A move to bounds picks the largest
 * zoom (at most 19) at which the box fits in the view less the padding, and centres the box in
 * what the padding leaves.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((from, w, h) -> position);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate((from, w, h) -> {
            int width = Math.max(1, w - left - right);
            int height = Math.max(1, h - top - bottom);
            double size0 = Projection.worldSize(0);
            double spanX = Math.abs(Projection.worldX(bounds.northeast.longitude, size0) - Projection.worldX(bounds.southwest.longitude, size0));
            double spanY = Math.abs(Projection.worldY(bounds.southwest.latitude, size0) - Projection.worldY(bounds.northeast.latitude, size0));
            double zoomX = spanX == 0 ? 19 : Math.log(width / spanX) / Math.log(2);
            double zoomY = spanY == 0 ? 19 : Math.log(height / spanY) / Math.log(2);
            float zoom = (float) Math.max(3, Math.min(19, Math.min(zoomX, zoomY)));
            double size = Projection.worldSize(zoom);
            // the box's centre in world pixels, then the view's centre shifted by the padding
            double cx = (Projection.worldX(bounds.southwest.longitude, size) + Projection.worldX(bounds.northeast.longitude, size)) / 2;
            double cy = (Projection.worldY(bounds.southwest.latitude, size) + Projection.worldY(bounds.northeast.latitude, size)) / 2;
            cx -= (left - right) / 2.0;
            cy -= (top - bottom) / 2.0;
            return new CameraPosition(new LatLng(Projection.lat(cy, size), Projection.lng(cx, size)), zoom, from.tilt, from.bearing);
        });
    }
}
