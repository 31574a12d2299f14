package cn.brarotia.hf.securitycenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.AppConfig;
import cn.brarotia.hf.securitycenter.ComService;
import cn.brarotia.hf.securitycenter.R;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;
import cn.brarotia.hf.securitycenter.network.ServiceFactory;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 一键报警: shows where the passenger is and in which car, and on the call button reports the
 * trip and the place to the platform and opens the dialer with 110. It takes no extras: what it
 * shows is what the last SecurityDialog built handed to AppConfig.
 */
public class CallPoliceActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.sec_activity_call_police;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.sec_police_back).setOnClickListener(v -> finish());
        TextView addressText = findViewById(R.id.sec_police_address);
        TextView tripText = findViewById(R.id.sec_police_trip);
        addressText.setText(getString(R.string.sec_police_address,
                TextUtils.isEmpty(AppConfig.address) ? "" : AppConfig.address,
                AppConfig.latitude, AppConfig.longitude));
        SecOrderInfo info = AppConfig.currentOrderInfo;
        if (AppConfig.orderId != 0 && info != null) {
            tripText.setText(getString(R.string.sec_police_trip,
                    (info.vehicleColor == null ? "" : info.vehicleColor) + " "
                            + (info.brand == null ? "" : info.brand) + (info.model == null ? "" : info.model),
                    info.vehicleNo, info.driverName));
        } else {
            tripText.setText(R.string.sec_police_no_trip);
        }
        findViewById(R.id.sec_police_call).setOnClickListener(v -> callPolice());
    }

    /**
     * The dialer opens at once; the report to the platform goes out beside it.
     */
    private void callPolice() {
        rxManager.add(ServiceFactory.getInstance().createService(AppConfig.baseUrl, ComService.class)
                .callPolice(AppConfig.token, AppConfig.userId, AppConfig.orderId, AppConfig.userPhone,
                        AppConfig.address, AppConfig.latitude, AppConfig.longitude)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<Long>(this, false, false,
                        id -> ToastUtil.showMessage(this, getString(R.string.sec_police_reported)))));
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:110")));
    }
}
