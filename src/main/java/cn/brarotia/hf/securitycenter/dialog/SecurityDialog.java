package cn.brarotia.hf.securitycenter.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.brarotia.hf.securitycenter.activity.CallPoliceActivity;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

/**
 * The security centre's entry as the taxi screens open it: call the police, or close. Built with
 * the passenger, the trip (orderId 0 and no order info before a trip runs) and where the
 * passenger is.
 */
public class SecurityDialog extends AppCompatDialog {

    public SecurityDialog(Context context, long pasId, String url, String aesKey, String token, int orderId,
                          SecOrderInfo orderInfo, String phone, String address, double lat, double lng,
                          String appKey, String appSecret, String name, String appId, String channel) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("安全中心");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button police = new Button(getContext());
        police.setText("一键报警");
        police.setOnClickListener(v -> {
            dismiss();
            getContext().startActivity(new Intent(getContext(), CallPoliceActivity.class));
        });
        Button close = new Button(getContext());
        close.setText("关闭");
        close.setOnClickListener(v -> dismiss());
        layout.addView(police);
        layout.addView(close);
        setContentView(layout);
    }
}
