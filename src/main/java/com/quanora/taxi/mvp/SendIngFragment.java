/*
 * Shows the waiting screen after an order is sent, with a running count of the time since the
 * order's booking time, plus cancel, location-refresh and security-center buttons. A Handler posts
 * message 0 to itself once a second while an order with a nonzero bookTime is set. startTimer is
 * called from both onViewCreated and setOrder, and onDestroyView drops pending ticks and the
 * handler. Cancel and refresh go through the ActFragmentBridge and do nothing while it is null.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;

import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.quanora.taxi.R;
import com.quanora.taxi.entity.TaxiOrder;

public class SendIngFragment extends Fragment {
    LinearLayout cancelLayout;

    ActFragmentBridge bridge;
    ImageButton refreshButton;

    /**
     * Created lazily in startTimer and cleared in onDestroyView; its callback is onTimerTick.
     */
    private Handler handler;

    private TextView timeText;

    private TaxiOrder order;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTimer();
    }

    public void setOrder(TaxiOrder order) {
        this.order = order;
        startTimer();
    }

    private void startTimer() {
        if (handler == null) {
            handler = new Handler(this::onTimerTick);
        }
        // Without an order or a booking time, pending ticks are dropped and the text is blanked.
        if (order == null || order.bookTime == 0) {
            handler.removeCallbacksAndMessages(null);
            if (timeText != null) timeText.setText("");
            return;
        }
        // Posts only when no tick is queued, so repeated setOrder calls do not start a second
        // chain of ticks.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    // Shows the time elapsed since the booking time and re-posts itself every second
    private boolean onTimerTick(Message message) {
        if (isAdded() && order != null) {
            // bookTime is in seconds; it is scaled to milliseconds to match currentTimeMillis.
            long startTime = order.bookTime * 1000;
            long offset = System.currentTimeMillis() - startTime;
            long second = offset / 1000;
            long min = second / 60;

            // E.g. 125 s elapsed gives min 2 and shows 2分5秒; 45 s gives min 0 and shows 45秒.
            if (min > 0) {
                timeText.setText(min + "分" + second % 60 + "秒");
            } else {
                timeText.setText(second % 60 + "秒");
            }
        }

        // Re-posts even when the fragment is not added; the chain ends only when onDestroyView, or
        // startTimer with no usable order, clears the handler's messages.
        handler.sendEmptyMessageDelayed(0, 1000);

        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taxi_send_order,
                container, false);

        cancelLayout = (LinearLayout) view.findViewById(R.id.cancel_con);
        refreshButton = (ImageButton) view.findViewById(R.id.refresh_btn);
        timeText = (TextView) view.findViewById(R.id.text_time);

        cancelLayout.setOnClickListener(this::onCancelClick);
        refreshButton.setOnClickListener(this::onRefreshClick);

        view.findViewById(R.id.sec_center).setOnClickListener(this::onSecurityClick);
        return view;
    }

    private void onCancelClick(View view) {
        if (null != bridge) {
            bridge.cancelOrder();
        }
    }

    private void onRefreshClick(View view) {
        if (null != bridge) {
            bridge.locRefresh();
        }
    }

    private void onSecurityClick(View v) {
        // Unlike CreateFragment and PlaceFragment, no login check comes before the dialog here;
        // order id 0 and null order details mean no order is attached.
        String key = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");

        String token = XApp.getPreferences().getString("sp_token", "");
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
                AppConfig.APP_KEY, AppConfig.APP_SECRET
        );
        dialog.show();
    }
}
