package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/*
 * Stand-in for Amap's route search: the driving routes found between two points.
 */
public class DriveRouteResult {

    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;
    private final List<DrivePath> paths;

    DriveRouteResult(LatLonPoint startPos, LatLonPoint targetPos, DrivePath path) {
        this.startPos = startPos;
        this.targetPos = targetPos;
        // Always exactly one path here, while Amap's result can hold several, depending on the
        // driving mode.
        this.paths = Collections.singletonList(path);
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }
}
