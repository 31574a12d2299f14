/*
 * Keeps the added polygon fences and listens for GPS and network fixes from Android's
 * LocationManager, starting on the first addGeoFence and checking the last known fix at once.
 * check marks each fence in or out, and on a change the activate action asks for it broadcasts the
 * action set by createPendingIntent.
 */
package com.amap.api.fence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for Amap's geofence (location SDK; key check and servers out of reach): polygon fences
 * checked point-in-polygon against the device's fixes from Android's LocationManager (the last
 * known one when a fence is added, then each new one). A fence whose status changes broadcasts the
 * pending intent's action with the extras "event" (GeoFence.STATUS_*), "customId" and "fenceid",
 * for the changes the activate action asks for (GEOFENCE_IN 1, GEOFENCE_OUT 2, GEOFENCE_STAYED 4).
 */
public class GeoFenceClient {

    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private String action;
    private GeoFenceListener listener;
    private int activateAction = GEOFENCE_IN | GEOFENCE_OUT;
    private boolean listening;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void createPendingIntent(String action) {
        this.action = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void setActivateAction(int activateAction) {
        this.activateAction = activateAction;
    }

    @SuppressLint("MissingPermission")
    public void addGeoFence(List<DPoint> points, String customId) {
        GeoFence fence = new GeoFence(String.valueOf(fences.size() + 1), customId, new ArrayList<>(points));
        fences.add(fence);
        handler.post(() -> {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(Collections.singletonList(fence), GeoFence.ADDGEOFENCE_SUCCESS, customId);
            }
        });
        if (!listening) {
            listening = true;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    locationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // provider missing or permission refused: no fixes from it
                }
            }
        }
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (last == null) last = locationManager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                // as above
            }
        }
        if (last != null) {
            Location fix = last;
            handler.post(() -> check(fix));
        }
    }

    public void removeGeoFence() {
        fences.clear();
        listening = false;
        locationManager.removeUpdates(locationListener);
    }

    private void check(Location location) {
        for (GeoFence fence : fences) {
            int status = fence.contains(location.getLatitude(), location.getLongitude()) ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
            if (status == fence.status) continue;
            fence.status = status;
            // Only in and out are ever computed, so GEOFENCE_STAYED never yields a broadcast,
            // unlike Amap, which reports a stay in a fence.
            int wanted = status == GeoFence.STATUS_IN ? GEOFENCE_IN : GEOFENCE_OUT;
            if ((activateAction & wanted) == 0 || action == null) continue;
            Intent intent = new Intent(action);
            intent.putExtra(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
            intent.putExtra(GeoFence.BUNDLE_KEY_CUSTOMID, fence.getCustomId());
            intent.putExtra(GeoFence.BUNDLE_KEY_FENCEID, fence.getFenceId());
            context.sendBroadcast(intent);
        }
    }
}
