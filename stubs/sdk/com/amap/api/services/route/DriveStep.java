package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/*
 * Stand-in for Amap's route search: a step of a driving route, its length in metres, time in
 * seconds and the points of its line.
 */
public class DriveStep {

    private final float distance;
    private final float duration;
    private final List<LatLonPoint> polyline;

    DriveStep(float distance, float duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
