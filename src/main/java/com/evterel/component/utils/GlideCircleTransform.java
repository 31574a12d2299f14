/*
 * A Glide bitmap transformation that hands each decoded bitmap to Glide's circle crop at the
 * target size and identifies itself by one fixed ID, so that Glide can cache the cropped result
 * and reuse it.
 */
package com.evterel.component.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to the largest circle that fits its view.
 */
public class GlideCircleTransform extends BitmapTransformation {

    /**
     * This is the transformation's fixed identity. Both hashCode and the disk cache key come from
     * it, so changing it stops earlier cached crops from matching.
     */
    private static final String ID = "com.evterel.component.utils.GlideCircleTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Every instance counts as equal because the transformation takes no settings. Glide's memory
     * cache relies on equals and hashCode agreeing.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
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
