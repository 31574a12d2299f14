/*
 * Reports root when the build carries test-keys tags or an su binary exists at any of the listed
 * paths. Reports Xposed when its bridge class loads or its jar file is present.
 */
package com.evterel.component.utils;

import android.os.Build;

import java.io.File;

/**
 * Looks for signs of a rooted device and of the Xposed framework.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isRoot() {
        // A build signed with test keys rather than release keys is taken as rooted.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isXposedExists() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return new File("/system/framework/XposedBridge.jar").exists();
        }
    }
}
