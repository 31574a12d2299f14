/*
 * Builds the content of an AMap marker's info window from that marker's snippet and title, each
 * rendered as HTML into its own text view.
 */
package com.quanora.cityline.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quanora.cityline.R;

public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes it ask getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String dis = marker.getSnippet();
        String time = marker.getTitle();

        // A fresh view is inflated on each call, with no parent, since the map hosts it.
        View infoWindow = LayoutInflater.from(context).inflate(R.layout.zhuanche_left_info_window,
                null, false);
        TextView disText = infoWindow.findViewById(R.id.left_dis);
        TextView timeText = infoWindow.findViewById(R.id.left_time);

        disText.setText(Html.fromHtml(dis));
        timeText.setText(Html.fromHtml(time));
        return infoWindow;
    }
}
