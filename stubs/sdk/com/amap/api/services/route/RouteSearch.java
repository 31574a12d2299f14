package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.PlaceData;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

/*
 * Stand-in for Amap's route search (servers out of reach): a driving route is the straight line
 * between the two points, in one step, its time at an average town speed of 30 km/h. Answers come
 * on the main looper, code 1000.
 */
public class RouteSearch {

    /** Average driving speed in metres a second (30 km/h). */
    static final float SPEED = 30 / 3.6f;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * The pass-by points, avoid polygons and avoided road are dropped in this stub, whereas
         * Amap's route search routes through or around them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, java.util.List<LatLonPoint> passedByPoints,
                               java.util.List<java.util.List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query's mode is never read here, so every mode gives the same straight line, while in
     * Amap it selects the routing strategy.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        float distance = PlaceData.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        DriveStep step = new DriveStep(distance, distance / SPEED, java.util.Arrays.asList(from, to));
        DriveRouteResult result = new DriveRouteResult(from, to, new DrivePath(java.util.Collections.singletonList(step)));
        handler.post(() -> {
            if (listener != null) listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }
}
