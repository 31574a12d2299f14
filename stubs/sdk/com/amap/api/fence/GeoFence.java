/*
 * A polygon fence whose contains tests a point by ray casting; GeoFenceClient sets its status from
 * each fix it checks.
 */
package com.amap.api.fence;

import com.amap.api.location.DPoint;

import java.util.List;

/*
 * Stand-in for Amap's geofence (location SDK): a polygon fence. Its status codes (the broadcast's
 * "event" extra) are STATUS_IN 1, STATUS_OUT 2, STATUS_STAYED 3, STATUS_LOCFAIL 4.
 */
public class GeoFence {

    public static final int ADDGEOFENCE_SUCCESS = 0;
    public static final int STATUS_IN = 1;
    public static final int STATUS_OUT = 2;
    public static final int STATUS_STAYED = 3;
    public static final int STATUS_LOCFAIL = 4;
    public static final String BUNDLE_KEY_FENCESTATUS = "event";
    public static final String BUNDLE_KEY_CUSTOMID = "customId";
    public static final String BUNDLE_KEY_FENCEID = "fenceid";

    private final String fenceId;
    private final String customId;
    private final List<DPoint> points;
    int status;

    GeoFence(String fenceId, String customId, List<DPoint> points) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.points = points;
    }

    public String getFenceId() {
        return fenceId;
    }

    public String getCustomId() {
        return customId;
    }

    public List<DPoint> getPoints() {
        return points;
    }

    public int getStatus() {
        return status;
    }

    /** Ray casting: whether (lat, lng) lies inside the fence. */
    public boolean contains(double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            DPoint a = points.get(i);
            DPoint b = points.get(j);
            if ((a.getLatitude() > lat) != (b.getLatitude() > lat)
                    && lng < (b.getLongitude() - a.getLongitude()) * (lat - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
