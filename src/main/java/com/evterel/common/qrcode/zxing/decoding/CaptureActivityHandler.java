/*
 * Runs the scan loop between the main thread and a decode HandlerThread, using a three-state
 * machine. The constructor builds the reader hints, starts the decode thread, sets SUCCESS so
 * restartPreviewAndDecode passes its guard, then starts the preview and requests the first frame.
 * The camera must already be open, or both calls do nothing. Frames go to the decode thread, which
 * posts decode_succeeded or decode_failed back here. A failure requests the next frame at once; a
 * success hands the result to the activity, and no frame is requested until restart_preview.
 */
package com.evterel.common.qrcode.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evterel.common.R;
import com.evterel.common.qrcode.CaptureActivity;
import com.evterel.common.qrcode.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview, has a decode thread read each preview
 * frame with ZXing until one holds a code, then hands the result to the screen. After a result the
 * scan waits for R.id.restart_preview.
 */
public final class CaptureActivityHandler extends Handler {

    private enum State {PREVIEW, SUCCESS, DONE}

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        // Bound to the main looper, so handleMessage and the activity callbacks run on the UI
        // thread wherever the handler is built.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty format list falls back to QR only. EnumSet.copyOf would throw on an
        // empty collection.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : EnumSet.copyOf(decodeFormats));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // The reader is used only on the decode thread.
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), message -> {
            if (message.what == R.id.decode) {
                decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
            }
            return true;
        });
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == R.id.decode_failed) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void quitSynchronously() {
        // DONE makes any later restart_preview fail the SUCCESS check and do nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to end. On interruption, the thread's
            // interrupt flag is set again.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops results the decode thread posted before it ended, so none reach the closing
        // activity.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            activity.drawViewfinder();
        }
    }

    /**
     * The frame comes in the sensor's landscape; it is turned to the screen's portrait first.
     */
    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        // Copies only the first width*height bytes, the luminance plane, turned 90 degrees
        // clockwise: pixel (x, y) lands in row x, column height-1-y. For a 4×2 frame, (0,0) goes
        // to index 1 and (3,1) to index 6.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // Width and height are swapped here to match the rotated buffer, and the whole image
            // is used without mirroring.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt, whether or not it found a code, so the next frame starts
            // clean; the hints from setHints stay in force for decodeWithState.
            reader.reset();
        }
        if (result != null) {
            // Posted to this handler, so the result is handled on the main thread.
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }
}
