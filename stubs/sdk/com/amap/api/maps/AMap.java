/*
 * Holds the map state of a MapView, which is its markers, polygons, lines and camera, and repaints
 * the view after each change. Taps, touches and loading come in from the view through clicked,
 * touched and loaded. Camera moves pass through changeCamera, which tells the camera listener.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amap's 3D map SDK (not served): the map of a MapView/TextureMapView. It keeps its
 * markers, polygons, lines and camera; a camera move tells the camera listener (onCameraChange at
 * once, onCameraChangeFinish on the main looper, as the real map does after the move); a marker's
 * info window is the adapter's view, shown in the map view at the marker.
 */
public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    // Amap's default camera: Beijing, zoom 10
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private boolean loaded;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void removeMarker(Marker marker) {
            markers.remove(marker);
            hideInfoWindow(marker);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            infoWindowMarker = marker;
            View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
            if (window == null && infoWindowAdapter != null) window = infoWindowAdapter.getInfoContents(marker);
            view.showInfoWindow(window);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                infoWindowMarker = null;
                view.showInfoWindow(null);
            }
        }

        @Override
        public LatLng fromScreenLocation(Point point) {
            return getProjection().fromScreenLocation(point);
        }

        @Override
        public void changed() {
            view.invalidate();
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon[] added = new Polygon[1];
        added[0] = new Polygon(options, () -> {
            polygons.remove(added[0]);
            view.invalidate();
        });
        polygons.add(added[0]);
        view.invalidate();
        return added[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] added = new Polyline[1];
        added[0] = new Polyline(options, () -> {
            polylines.remove(added[0]);
            view.invalidate();
        });
        polylines.add(added[0]);
        view.invalidate();
        return added[0];
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        // Gives a copy of every marker, including those off screen, whereas Amap's gives only the
        // markers within the visible screen.
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        polygons.clear();
        polylines.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.move.apply(camera, view.getWidth(), view.getHeight()), true);
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once with no animation, unlike Amap's, which animates the camera; the listener
        // still gets onCameraChangeFinish later on the main looper.
        moveCamera(update);
    }

    /** The camera goes to position; finished says whether the move ends here (a drag goes on). */
    void changeCamera(CameraPosition position, boolean finished) {
        camera = position;
        view.invalidate();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
        if (finished) {
            view.post(() -> {
                if (cameraChangeListener != null && camera == position) cameraChangeListener.onCameraChangeFinish(position);
            });
        }
    }

    void loaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    void touched(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
    }

    /** A tap: the topmost clickable marker whose picture is under the point. */
    boolean clicked(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isClickable() || !marker.isVisible()) continue;
            Point p = getProjection().toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) < 40 && Math.abs(p.y - y) < 40) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
                return true;
            }
        }
        return false;
    }
}
