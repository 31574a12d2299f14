/*
 * Shows the waiting screen while an order is still being dispatched: a cancel control, a location
 * refresh button, a security-center entry and a running timer. setOrder stores the order and
 * starts a Handler that ticks once a second, rewriting the timer text with the time elapsed since
 * the order's bookTime. The timer stops when the view is destroyed, when the fragment is hidden,
 * or when the order has no bookTime. Only a later setOrder starts it again. Cancel and refresh go
 * to the host through the bridge.
 */
package com.quanora.zhuanche.mvp;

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
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.EmUtil;
import com.quanora.zhuanche.R;

public class SendIngFragment extends Fragment {

    LinearLayout cancelContainer; //取消订单布局
    ImageButton refreshButton; //刷新位置按钮

    ActFragmentBridge bridge; //接口回调

    private ZhuancheOrder order;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    private TextView timeView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanche_send_order, container, false);


        cancelContainer = view.findViewById(R.id.cancel_con);
        refreshButton = view.findViewById(R.id.refresh_btn);
        timeView = view.findViewById(R.id.text_time);

        cancelContainer.setOnClickListener(this::onCancelClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        View secCenter  = view.findViewById(R.id.sec_center);
        secCenter.setOnClickListener(this::showSecurityDialog);
        return view;
    }
    //处理取消订单点击事件
    private void onCancelClick(View view) {
        if (bridge != null) {
            bridge.cancelOrder();
        }
    }


    private void onRefreshClick(View view) {
        if (refreshButton != null) {
            bridge.locRefresh();
        }
    }
    private void showSecurityDialog(View view) {
        String clientSecret= XApp.getPreferences().getString("aes_password","aaaaaaaaaaaaaaaa");
        String accessToken =XApp.getPreferences().getString("sp_token","");
        // The dialog gets order id 0 and no order snapshot, because nothing here reads the current
        // order.
        SecurityDialog securityDialog = new SecurityDialog (getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST,
                clientSecret,accessToken,  0, null,
                XApp.getPreferences().getString("passenger_phone",""),
         EmUtil.getLastLoc().address,
         EmUtil.getLastLoc().latitude,
         EmUtil.getLastLoc().longitude,
                AppConfig.SECURITY_APP_KEY,
                AppConfig.SECURITY_APP_SECRET,
        XApp.getPreferences().getString("passenger_name","") , AppConfig.APP_KEY, AppConfig.APP_SECRET);
        securityDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tick so the Handler no longer writes to views that are gone.
        stopTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the timer. Showing the fragment again does not restart it; that waits for
        // the next setOrder.
        if (hidden)
            stopTimer();
    }

    /**
     * Non-null only while the timer runs. startTimer checks for null to decide whether to create
     * it.
     */
    private Handler timerHandler;

    private void stopTimer() {
        if (timerHandler != null) {
            // Removing all messages with a null token ends the self-rescheduling loop in
            // updateTimer.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    public void setOrder(ZhuancheOrder order) {
        // When a different order arrives, the old elapsed time is cleared at once. The Handler is
        // already running, so its next tick can be up to a second away.
        if (this.order != null && this.order.orderId != order.orderId) {
            if (timeView != null)
                timeView.setText("");
        }
        this.order = order;
        startTimer();
    }

    private void startTimer() {
        // Only one Handler exists at a time, so repeated setOrder calls do not start parallel
        // ticks. The first tick is sent immediately.
        if (timerHandler == null) {
            timerHandler = new Handler(this::updateTimer);
            timerHandler.sendEmptyMessage(0);
        }

        // With no order, or a bookTime of 0, there is nothing to count from, so the timer just
        // started is stopped and the text emptied.
        if (order == null || order.bookTime == 0) {
            stopTimer();
            if (timeView != null)
                timeView.setText("");
        }
    }

    // shows the time elapsed since bookTime (seconds), ticking once a second
    private boolean updateTimer(Message msg) {
        if (isAdded() && order != null) {
            // Example: a bookTime 125 seconds in the past gives cha 125, min 2 and 5 remaining
            // seconds.
            long time = order.bookTime * 1000;
            long pass = System.currentTimeMillis() - time;
            long cha = pass / 1000;
            long min = cha / 60;
            if (min > 0) {
                timeView.setText(min + "" + cha % 60 + "");
            } else {
                timeView.setText(cha % 60 + "");
            }
        }

        // The tick is rescheduled on every call, even while the fragment is not added, so ticks
        // continue until stopTimer removes them.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
        return true;
    }
}
