package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/*
 * Stand-in for Amap's 3D map SDK (not served): a marker's picture, a bitmap or a resource read
 * when the map draws it.
 */
public final class BitmapDescriptor {

    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The picture, read from the resources of the map's context when it came from a resource. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resourceId != 0) bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return bitmap;
    }
}
