/*
 * Shows the panel for placing a taxi order and routes its buttons. The location-refresh and create
 * buttons call through the ActFragmentBridge, and the security-center button opens a
 * SecurityDialog for a logged-in passenger. The bridge is read at click time, so setBridge may be
 * called before or after the view is created, and these clicks do nothing while it is null.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;

import com.evterel.common.CommonHelper;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.quanora.taxi.R;

public class CreateFragment extends Fragment {

    ImageButton refreshButton;
    Button createButton;

    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_taxi_create,
                container, false);
        refreshButton = (ImageButton) view.findViewById(R.id.loc_refresh);
        createButton = (Button) view.findViewById(R.id.create_btn);

        refreshButton.setOnClickListener(this::onRefreshClick);

        createButton.setOnClickListener(this::onCreateClick);

        view.findViewById(R.id.sec_center).setOnClickListener(this::onSecurityClick);
        return view;
    }

    private void onRefreshClick(View view) {
        if (null != bridge) {
            bridge.locRefresh();
        }
    }

    private void onCreateClick(View view) {
        if (null != bridge) {
            bridge.createOrder();
        }
    }

    private void onSecurityClick(View v) {
        // Logged-out users are sent to the login screen and get no dialog.
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        // Key and token are read from the app's preferences under fixed names and passed straight
        // to the dialog.
        String key = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");

        String token = XApp.getPreferences().getString("sp_token", "");
        // Passes 0 and null where RunningFragment passes the order id and order details, so no
        // order is attached; the last known location supplies the address and coordinates.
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
}
