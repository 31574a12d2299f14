/*
 * Decides emulator or device in two steps. Known emulator markers in the build's fingerprint,
 * model, hardware, product or manufacturer settle it at once. Otherwise the device counts as an
 * emulator only when it lacks all three of a light sensor, a camera flash and Bluetooth. One
 * shared instance serves every caller and keeps no state.
 */
package com.evterel.component.utils.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Tells whether the app runs on an emulator, from the build's fingerprints and the missing
 * hardware that every phone has.
 */
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    private EmulatorCheckUtil() {
    }

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean isEmulator(Context context) {
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.MANUFACTURER.contains("Genymotion")) {
            return true;
        }
        PackageManager pm = context.getPackageManager();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing light sensor.
        boolean noLightSensor = sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        return noLightSensor && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                && !pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
}
