/*
 * Abstract base for barcode and QR scanning screens built on the ZXing camera and decoding
 * classes. Subclasses supply the preview SurfaceView, the viewfinder overlay and the result
 * callbacks. The camera opens only once the preview surface exists: onResume opens it at once when
 * the surface is already there, and otherwise waits for surfaceCreated. onPause stops the decode
 * handler and closes the camera, so every resume reopens both. Decoded results come back through
 * handleDecode, which resets the inactivity timer and passes the result to onScanResult or
 * onScanFailed.
 */
package com.evterel.common.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.evterel.common.R;
import com.evterel.common.qrcode.zxing.camera.CameraManager;
import com.evterel.common.qrcode.zxing.decoding.CaptureActivityHandler;
import com.evterel.common.qrcode.zxing.decoding.InactivityTimer;
import com.evterel.common.qrcode.zxing.view.ViewfinderView;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public abstract class CaptureActivity extends RxBaseActivity implements SurfaceHolder.Callback {

    private final static String TAG = "CaptureActivity";
    /**
     * True while the preview surface exists; it is set in surfaceCreated, cleared in
     * surfaceDestroyed, and decides how onResume opens the camera.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private CaptureActivity activity;
    /**
     * Non-null only between a successful camera open and the next onPause.
     */
    private CaptureActivityHandler handler;

    private boolean torchOn = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so the screen stays on for the whole time the camera preview
        // runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        activity = this;
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // Must run before the CameraManager.get() calls in onResume and onPause.
        CameraManager.init(getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = getPreviewSurface().getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // When the surface does not exist yet, opening the camera is deferred to
            // surfaceCreated.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped before the driver closes. Setting it to null lets the
            // next initCamera create a fresh one.
            handler.quitSynchronously();
            handler = null;
        }

        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handleDecode(Result result, Bitmap barcode) {
        // Each decode, whether successful or not, resets the inactivity timer.
        inactivityTimer.onActivity();
        if (result != null) {
            onScanResult(result.getText(), result.getBarcodeFormat());
        } else {
            onScanFailed();
        }
    }

    public void toggleTorch() {
        if (torchOn) {
            setTorch(false);
        } else {
            setTorch(true);
        }
    }

    public void setTorch(boolean on) {
        // Acts only on a real change. For example, with torchOn false, setTorch(true) flips the
        // flag and switches the light on; a second setTorch(true) does nothing.
        if (torchOn == on) return;
        torchOn = !torchOn;
        CameraManager.get().setTorch(on);
    }

    /**
     * On an open failure no handler is created, and the user is told the camera could not be opened.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            ToastUtil.showMessage(this, "相机打开失败,请检查相机权限");
            return;
        } catch (RuntimeException e) {
            ToastUtil.showMessage(this, "相机打开失败,请检查相机权限");
            return;
        }
        // Reuses an existing handler, so repeated calls never stack handlers.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores a repeat surfaceCreated so the camera is not opened twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Returns null while the activity is paused or when the camera failed to open.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        getViewfinderView().drawViewfinder();
    }

    protected void restartPreview() {
        // Schedules a restart_preview message 2500 ms ahead. Nothing is scheduled while there is
        // no handler, for example after onPause or a failed camera open.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = R.id.restart_preview;
            handler.sendMessageDelayed(message, 2500);
        }
    }

    public abstract SurfaceView getPreviewSurface();

    public abstract ViewfinderView getViewfinderView();

    //当条形码/QR码识别成功时
    public abstract void onScanResult(String result, BarcodeFormat barcodeFormat);

    //扫描失败时
    public abstract void onScanFailed();


}
