/*
 * Shows the start and end place fields while a trip is being set up, along with location-refresh
 * and security-center buttons. Tapping a place field asks the ActFragmentBridge to open place
 * choosing, with 0 for start and 1 for end. Refresh also goes through the bridge, and these clicks
 * are dropped while no bridge is set. The host writes the chosen places back through
 * setStartPlaceText and setEndPlaceText.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;

import com.evterel.common.CommonHelper;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.quanora.taxi.R;

public class PlaceFragment extends Fragment {

    TextView startPlace;
    TextView endPlace;
    ImageButton refreshButton;

    private ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_taxi_place,
                container, false);
        startPlace = (TextView) view.findViewById(R.id.start_place);
        endPlace = (TextView) view.findViewById(R.id.end_place);
        refreshButton = (ImageButton) view.findViewById(R.id.loc_refresh);

        startPlace.setOnClickListener(this::onStartPlaceClick);

        endPlace.setOnClickListener(this::onEndPlaceClick);

        refreshButton.setOnClickListener(this::onRefreshClick);

        view.findViewById(R.id.sec_center).setOnClickListener(this::onSecurityClick);
        return view;
    }

    private void onStartPlaceClick(View view) {
        if (null != bridge) {
            // 0 selects the start place; onEndPlaceClick passes 1 for the end place.
            bridge.toChosePlace(0);
        }
    }

    private void onEndPlaceClick(View view) {
        if (null != bridge) {
            bridge.toChosePlace(1);
        }
    }

    private void onRefreshClick(View view) {
        if (null != bridge) {
            bridge.locRefresh();
        }
    }

    private void onSecurityClick(View v) {
        // Same login gate as CreateFragment: logged-out users go to login instead of the dialog.
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        String key = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");

        String token = XApp.getPreferences().getString("sp_token", "");
        // Order id 0 and null order details, as in CreateFragment, so no order is attached.
        SecurityDialog dialog = new SecurityDialog(getActivity(),
                EmUtil.getPasId(),
                AppConfig.SECURITY_HOST,
                key,
                token,
                0,
                null,
                XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                AppConfig.SECURITY_APP_KEY,
                AppConfig.SECURITY_APP_SECRET,
                XApp.getPreferences().getString("passenger_name", ""),
                AppConfig.APP_KEY,
                AppConfig.APP_SECRET
        );
        dialog.show();
    }

    public void setStartPlaceText(String start) {
        // Requires onCreateView to have run, since startPlace is only assigned there;
        // setEndPlaceText instead skips the call when its view does not exist yet.
        startPlace.setText(start);
    }

    public void setEndPlaceText(String end) {
        if (null != endPlace) {
            endPlace.setText(end);
        }
    }

}
