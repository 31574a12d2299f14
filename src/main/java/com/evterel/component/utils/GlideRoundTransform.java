/*
 * A Glide bitmap transformation that centre-crops the bitmap to the target size, then rounds the
 * corners of the cropped bitmap. One fixed ID identifies it to Glide's memory and disk caches.
 */
package com.evterel.component.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to fill its view and rounds its corners by 4dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.evterel.component.utils.GlideRoundTransform";

    /**
     * The radius is in pixels, taken from the system display density once when the instance is
     * made. For example, at density 3 it is 12px.
     */
    private final int radius = (int) (4 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping comes first so the corners are rounded on the final size. If rounding came
        // first, the crop would cut the rounded corners away.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
