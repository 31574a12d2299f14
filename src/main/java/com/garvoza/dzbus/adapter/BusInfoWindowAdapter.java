/*
 * Supplies the views an AMap map shows when a marker's info window opens. Markers carrying a
 * String object get a plain title bubble, and every other marker gets a two-line bubble whose
 * distance and time texts are parsed as HTML.
 */
package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.dzbus.R;

public class BusInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public BusInfoWindowAdapter(Context context) {
        this.context = context;

    }

    /**
     * Returning null keeps the map's default window frame, so the map then asks getInfoContents
     * for the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = null;
        // A null object also fails this test, so markers without an object fall to the
        // distance/time layout.
        if (marker.getObject() != null &&
                marker.getObject() instanceof String) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.info_window, null, false);
            TextView contentText = (TextView) view.findViewById(R.id.content);
            contentText.setText(marker.getTitle());
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.bus_left_info_window, null, false);
            // the snippet holds the remaining distance, the title the remaining time
            TextView leftDisText = (TextView) view.findViewById(R.id.left_dis);
            TextView leftTimeText = (TextView) view.findViewById(R.id.left_time);
            String leftDisDesc = marker.getSnippet();
            String leftTimeDesc = marker.getTitle();
            leftDisText.setText(Html.fromHtml(leftDisDesc));
            leftTimeText.setText(Html.fromHtml(leftTimeDesc));
        }
        return view;
    }
}
