package com.amap.api.maps.model;

import android.graphics.Point;

/*
 * Stand-in for Amap's 3D map SDK (not served): a marker the map keeps until it is removed. A
 * marker placed by pixels stays at that point of the screen while the camera moves.
 */
public final class Marker {

    /** What the map the marker belongs to does for it. */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        LatLng fromScreenLocation(Point point);

        void changed();
    }

    private static int nextId;

    private final Host host;
    private final String id = "Marker" + (++nextId);
    private LatLng position;
    private Point pixels;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private Object object;
    private boolean draggable;
    private boolean clickable = true;
    private boolean infoWindowEnable = true;
    private boolean visible = true;
    private boolean removed;
    private float rotateAngle;
    private float anchorU;
    private float anchorV;
    private final float zIndex;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        rotateAngle = options.rotateAngle;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        host.removeMarker(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public LatLng getPosition() {
        return pixels != null ? host.fromScreenLocation(pixels) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixels = null;
        host.changed();
    }

    public void setPositionByPixels(int x, int y) {
        this.pixels = new Point(x, y);
        host.changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        host.changed();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        host.changed();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.changed();
    }

    /**
     * Only stored: the stub map view never drags markers, whereas in the SDK a draggable marker
     * moves under a long press and drag.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        if (!enable) host.hideInfoWindow(this);
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        host.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void showInfoWindow() {
        if (infoWindowEnable && !removed) host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }
}
