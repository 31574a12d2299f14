package com.evterel.component.utils;

/**
 * The app's log, which tags every line it writes.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg == null ? "null" : msg);
    }
}
