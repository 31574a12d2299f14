/*
 * Holds the scanner's camera for the whole process: init builds the one instance with the
 * application context, and get returns it, or null before init. openDriver opens the default
 * camera on a surface, picks a preview size, turns on continuous focus where offered and rotates
 * the display 90 degrees. startPreview and stopPreview track the previewing flag, so repeat calls
 * do nothing. requestPreviewFrame arms a single callback, so a decoder must ask again after each
 * frame. closeDriver stops the preview and releases the camera.
 */
package com.evterel.common.qrcode.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The scanner's camera: opens the back camera on the preview surface, runs the preview in
 * portrait, hands single preview frames to a handler for decoding, and switches the torch.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;
    private Rect framingRect;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept so the long-lived instance holds no activity.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // While a camera is open, a further call keeps that camera and ignores the new holder.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) throw new IOException("no camera");
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            previewSize = bestPreviewSize(parameters);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            // The size is read back from the camera because the camera may not have taken the
            // requested one.
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The armed callback is cleared before the stop, so no frame is delivered after the
            // preview ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as a message: what, width, height, the YUV bytes.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            // The preview size is read at delivery time. Width and height go as arg1 and arg2 and
            // the bytes as obj.
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (handler != null && size != null) {
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public void setTorch(boolean on) {
        // Does nothing before openDriver or after closeDriver.
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * The square in the middle of the screen where the code is to be held.
     */
    public Rect getFramingRect() {
        // Computed once and cached, so later changes to the screen metrics do not move it.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Point screen = new Point(metrics.widthPixels, metrics.heightPixels);
            // On a 1080×1920 screen, side is 675, left is 202 and top is 622, giving Rect(202,
            // 622, 877, 1297).
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // When the camera lists no sizes, its current preview size is kept.
        if (sizes == null || sizes.isEmpty()) return parameters.getPreviewSize();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int want = Math.max(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            // Only widths are compared, against the screen's longer side. A strict less-than keeps
            // the earlier size on a tie. With a target of 1920 and widths 1280, 1920 and 2048, the
            // result is 1920.
            if (Math.abs(size.width - want) < Math.abs(best.width - want)) best = size;
        }
        return best;
    }
}
