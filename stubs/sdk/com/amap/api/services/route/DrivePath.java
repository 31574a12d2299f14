package com.amap.api.services.route;

import java.util.List;

/*
 * Stand-in for Amap's route search: one driving route, its steps and their sums (metres, seconds).
 */
public class DrivePath {

    private final List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        float sum = 0;
        for (DriveStep step : steps) sum += step.getDistance();
        return sum;
    }

    public long getDuration() {
        float sum = 0;
        for (DriveStep step : steps) sum += step.getDuration();
        return (long) sum;
    }
}
