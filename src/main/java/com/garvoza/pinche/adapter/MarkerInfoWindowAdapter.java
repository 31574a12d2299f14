/*
 * Builds the body of an AMap marker info window from a layout with two texts, filled from the
 * marker's snippet and title, each parsed as HTML. Returning null from getInfoWindow makes the map
 * keep its default window frame and ask getInfoContents for the inner view.
 */
package com.garvoza.pinche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.pinche.R;

public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public MarkerInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String dis = marker.getSnippet();
        String time = marker.getTitle();

       // Inflated with no parent because the map hosts the view itself, and a new view is built on
       // each call; Html.fromHtml lets the snippet and title carry markup.
       View infoContent = LayoutInflater.from(context).inflate(R.layout.pinche_left_info_window, null,false);
        TextView leftDisTv = infoContent.findViewById(R.id.left_dis);
        TextView leftTimeTv = infoContent.findViewById(R.id.left_time);

        leftDisTv.setText(Html.fromHtml(dis));
        leftTimeTv.setText(Html.fromHtml(time));

        return infoContent;
    }
}
