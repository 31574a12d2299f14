/*
 * Builds the body of a map marker's info window from the left_info_window layout, with the
 * marker's snippet in the distance text and its title in the time text, each rendered from HTML.
 */
package com.quanora.taxi.infowindow;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quanora.taxi.R;

public class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context context;

    public MapInfoWindowAdapter(Context context) {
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
        // A new view is inflated on every call, with no parent, so nothing is reused between
        // markers.
        View view = LayoutInflater.from(context).inflate(R.layout.left_info_window, null, false);


        TextView disTv = (TextView) view.findViewById(R.id.left_dis);
        TextView timeTv = (TextView) view.findViewById(R.id.left_time);
        disTv.setText(Html.fromHtml(dis));
        timeTv.setText(Html.fromHtml(time));
        return view;
    }
}
