/*
 * Supplies the body of an AMap marker info window: it inflates a layout and fills its two text
 * views with the marker's snippet and title parsed as HTML. getInfoWindow returns null, so only
 * the contents are customised.
 */
package com.quanora.zhuanche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quanora.zhuanche.R;

public class MarkerInfoWindowAdapter implements AMap.InfoWindowAdapter{
    private Context context;
    public MarkerInfoWindowAdapter(Context context){
        this.context=context;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String time = marker.getSnippet();
        String dis=marker.getTitle();

        // A new view is inflated with no parent on every call, so nothing is reused between
        // markers.
        View infoWindow = LayoutInflater.from(context).inflate(R.layout.zhuanche_left_info_window, null, false);
        TextView txtDis = (TextView) infoWindow.findViewById(R.id.left_dis);
        TextView txtTime= (TextView) infoWindow.findViewById(R.id.left_time);
        // The snippet goes into the left_dis view and the title into the left_time view, each
        // parsed by Html.fromHtml.
        txtDis.setText(Html.fromHtml(time));
        txtTime.setText(Html.fromHtml(dis));
        return infoWindow;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
