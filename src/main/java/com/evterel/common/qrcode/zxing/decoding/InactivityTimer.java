package com.evterel.common.qrcode.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a decode, so the camera does not run on.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        this.finisher = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        if (!activity.isFinishing()) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
