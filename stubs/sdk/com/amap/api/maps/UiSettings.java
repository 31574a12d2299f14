package com.amap.api.maps;

/*
 * Stand-in for Amap's 3D map SDK (not served): the map's controls and gestures. Of the gestures
 * the stand-in map view knows dragging (scroll), which setAllGesturesEnabled(false) turns off.
 */
public final class UiSettings {

    boolean zoomControlsEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean compassEnabled;
    boolean gestureScaleByMapCenter;
    boolean scrollGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
