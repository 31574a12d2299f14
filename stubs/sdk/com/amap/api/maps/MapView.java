package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

/*
 * Stand-in for Amap's 3D map SDK (not served): the map view. A plain view holding one AMap; it
 * draws no tiles, only the map's polygons, lines and markers on a plain ground, and shows the
 * info window of a marker as a child view. Dragging a finger moves the camera (unless the map's
 * gestures are off); a tap on a marker clicks it. The map is loaded once onCreate has run.
 */
public class MapView extends FrameLayout {

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private float lastX, lastY, downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The bundle is ignored here; in the SDK onCreate creates the map and restores it from the
     * saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        post(map::loaded);
    }

    /**
     * Empty here; the SDK's onResume redraws and resumes the map.
     */
    public void onResume() {
    }

    /**
     * Empty here; the SDK's onPause pauses the map's drawing.
     */
    public void onPause() {
    }

    /**
     * Empty here; the SDK's onDestroy destroys the map and frees its resources.
     */
    public void onDestroy() {
    }

    /**
     * Writes nothing here; the SDK saves the map's state into the bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    void showInfoWindow(View window) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = window;
        if (window != null) {
            if (window.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) window.getParent()).removeView(window);
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    /** The info window shown, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        if (infoWindow != null && marker != null) {
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            int x = p.x - infoWindow.getMeasuredWidth() / 2;
            int y = p.y - infoWindow.getMeasuredHeight() - 40;
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    /**
     * Only a one-finger drag and a tap work here; the SDK's pinch zoom, rotate and tilt gestures
     * do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(event, false);
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                    map.clicked(event.getX(), event.getY());
                } else {
                    drag(event, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(MotionEvent event, boolean finished) {
        if (!map.getUiSettings().isScrollGesturesEnabled()) return;
        CameraPosition camera = map.getCameraPosition();
        Point centre = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                Math.round(getHeight() / 2f - (event.getY() - lastY)));
        LatLng target = map.getProjection().fromScreenLocation(centre);
        lastX = event.getX();
        lastY = event.getY();
        map.changeCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), finished);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A flat ground colour only: no map tiles are drawn, unlike the SDK.
        canvas.drawColor(0xffeeeae2);
        Projection projection = map.getProjection();
        for (Polygon polygon : map.getPolygons()) {
            if (!polygon.isVisible() || polygon.getPoints().isEmpty()) continue;
            Path path = path(projection, polygon.getPoints());
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (Polyline line : map.getPolylines()) {
            if (line.getPoints().isEmpty()) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path(projection, line.getPoints()), paint);
        }
        for (Marker marker : map.getMapScreenMarkers()) {
            if (!marker.isVisible() || marker.getIcon() == null || marker.getPosition() == null) continue;
            Bitmap bitmap = marker.getIcon().getBitmap(getContext());
            if (bitmap == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.save();
            canvas.rotate(-marker.getRotateAngle(), p.x, p.y);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * marker.getAnchorU(),
                    p.y - bitmap.getHeight() * marker.getAnchorV(), null);
            canvas.restore();
        }
    }

    private static Path path(Projection projection, java.util.List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }
}
