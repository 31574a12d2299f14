package com.garvoza.common.map.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the passenger's location marker to the way the phone faces: between start and stop it
 * listens to the orientation sensor and sets the marker's rotation (the marker rotates
 * anticlockwise, so the heading is taken from 360).
 */
public class DriverTrackingHelper implements SensorEventListener {

    private final SensorManager sensorManager;
    private Marker marker;
    private float heading;

    public DriverTrackingHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (sensorManager == null) return;
        @SuppressWarnings("deprecation")
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
        if (marker != null) marker.setRotateAngle(360 - heading);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        heading = event.values[0];
        if (marker != null) marker.setRotateAngle(360 - heading);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
