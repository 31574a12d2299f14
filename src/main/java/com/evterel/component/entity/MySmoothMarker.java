package com.evterel.component.entity;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * A car marker that glides to each new position instead of jumping: startMove moves it in even
 * steps of 100 ms over the given time, from where it is now.
 */
public class MySmoothMarker {

    private static final int STEP_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Marker marker;

    public MySmoothMarker(AMap map, MarkerOptions options) {
        marker = map.addMarker(options);
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * Moves to target over duration ms. A move still running is dropped first; with restart
     * false a running move is left to end and this one is ignored.
     */
    public void startMove(LatLng target, int duration, boolean restart) {
        if (marker == null) return;
        if (!restart && handler.hasMessages(0)) return;
        handler.removeCallbacksAndMessages(null);
        LatLng from = marker.getPosition() == null ? target : marker.getPosition();
        int steps = Math.max(1, duration / STEP_MS);
        for (int i = 1; i <= steps; i++) {
            double f = (double) i / steps;
            LatLng point = new LatLng(from.latitude + (target.latitude - from.latitude) * f,
                    from.longitude + (target.longitude - from.longitude) * f);
            handler.postDelayed(() -> {
                if (marker != null) marker.setPosition(point);
            }, (long) i * STEP_MS);
        }
    }

    public void destory() {
        handler.removeCallbacksAndMessages(null);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }
}
