package com.evterel.component.widget.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on the map as one line through its steps' points, from the start to the
 * end. The colourful line (by traffic), the node icons and the arrows are switches the callers
 * set; this map draws none of them, so only the line's colour follows setColorfulLine.
 */
public class DriveRouteOverlay {

    private final AMap map;
    private final DrivePath path;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private final List<Polyline> lines = new ArrayList<>();
    private boolean colorfulLine = true;
    private boolean nodeIconVisible = true;
    private boolean arrowVisible = true;

    public DriveRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end,
                             List<LatLonPoint> throughPoints) {
        this.map = map;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public void setColorfulLine(boolean colorfulLine) {
        this.colorfulLine = colorfulLine;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setArrowVisibility(boolean visible) {
        this.arrowVisible = visible;
    }

    public void addToMap() {
        removeFromMap();
        PolylineOptions options = new PolylineOptions().width(18).color(colorfulLine ? 0xff22aa44 : 0xff3385ff);
        options.add(new LatLng(start.getLatitude(), start.getLongitude()));
        for (DriveStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                options.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
        }
        options.add(new LatLng(end.getLatitude(), end.getLongitude()));
        lines.add(map.addPolyline(options));
    }

    public void removeFromMap() {
        for (Polyline line : lines) line.remove();
        lines.clear();
    }
}
