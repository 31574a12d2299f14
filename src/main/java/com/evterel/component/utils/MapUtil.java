package com.evterel.component.utils;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

/**
 * Map sums: the straight-line distance between two points, and the bounds of points.
 */
public class MapUtil {

    /** Metres between the two points on the earth. */
    public static double getLineDistance(LatLng a, LatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result);
        return result[0];
    }

    /** The bounds of the points, made symmetric around centre so centre stays in the middle. */
    public static LatLngBounds getBounds(List<LatLng> points, LatLng centre) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(centre);
        for (LatLng point : points) {
            builder.include(point);
            builder.include(new LatLng(2 * centre.latitude - point.latitude, 2 * centre.longitude - point.longitude));
        }
        return builder.build();
    }
}
