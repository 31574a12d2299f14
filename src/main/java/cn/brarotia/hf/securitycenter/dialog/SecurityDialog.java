package cn.brarotia.hf.securitycenter.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;

import cn.brarotia.hf.securitycenter.AppConfig;
import cn.brarotia.hf.securitycenter.R;
import cn.brarotia.hf.securitycenter.activity.CallPoliceActivity;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

/**
 * The security centre's entry: call the police or share the trip. Building one hands the security
 * centre the passenger, the trip (orderId 0 and no order info before a trip runs) and where the
 * passenger is, so the trip screens build one before they open the police screen or the share
 * sheet themselves.
 */
public class SecurityDialog extends AppCompatDialog {

    /**
     * @param url     the security centre's server, which also hosts the share pages
     * @param aesKey  the passenger's key for the centre's encrypted calls
     * @param appKey, appSecret, appId, channel  the app's account at the security centre
     */
    public SecurityDialog(Context context, long pasId, String url, String aesKey, String token, long orderId,
                          SecOrderInfo orderInfo, String phone, String address, double lat, double lng,
                          String appKey, String appSecret, String name, String appId, String channel) {
        super(context);
        AppConfig.baseUrl = url;
        AppConfig.shareUrlPrefix = url;
        AppConfig.userId = pasId;
        AppConfig.token = token;
        AppConfig.orderId = orderId;
        AppConfig.currentOrderInfo = orderInfo;
        AppConfig.userPhone = phone;
        AppConfig.userName = name;
        AppConfig.address = address;
        AppConfig.latitude = lat;
        AppConfig.longitude = lng;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sec_dialog_security);
        findViewById(R.id.sec_call_police).setOnClickListener(v -> {
            dismiss();
            getContext().startActivity(new Intent(getContext(), CallPoliceActivity.class));
        });
        findViewById(R.id.sec_trip_share).setOnClickListener(v -> {
            dismiss();
            new TripShareDialog(getContext()).show();
        });
        findViewById(R.id.sec_close).setOnClickListener(v -> dismiss());
    }
}
