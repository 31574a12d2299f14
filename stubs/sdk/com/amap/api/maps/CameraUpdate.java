package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/*
 * Stand-in for Amap's 3D map SDK (not served): a move of the camera, worked out from the camera
 * it starts at and the size of the map view.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
