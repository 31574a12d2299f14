/*
 * Decodes a QR code from an image file path. A bounds-only pass measures the image, and a second
 * pass loads it downsampled by a power of two. The pixels then go to ZXing's MultiFormatReader,
 * limited to QR with TRY_HARDER set. It returns the text, or null for a null path, an unreadable
 * file or a picture with no code.
 */
package com.evterel.common.qrcode.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads the QR code in a picture file with ZXing; null when the file can't be read or holds no
 * code.
 */
public class ImageQrDecoder {

    private static final int MAX_SIDE = 1024;

    public static String decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        read(path, options);
        // sample doubles until the longer side divided by it is at most 1024. For a 4000×3000
        // image: 4000, then 2000, then 1000, so sample is 4. If the bounds pass read nothing, the
        // sizes are not positive and sample stays 1.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = read(path, options);
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are copied out first, so the bitmap can be recycled before the slower decode.
        bitmap.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The code's bytes are read as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static Bitmap read(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
