package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/*
 * Stand-in for Amap's 3D map SDK (not served): the map view drawn on a texture; here the same
 * plain view as MapView.
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
