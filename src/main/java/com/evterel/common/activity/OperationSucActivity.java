/*
 * Shows a confirmation screen after an order action, choosing its message and countdown wording
 * from the integer "type" extra. A Timer fires every second on a background thread. Each tick
 * decrements a shared countdown and posts the text update to the UI thread. When the countdown
 * runs out, or the button is pressed, jumpToNextPage picks the destination from type and the
 * "orderType" extra. The exits shown run through finish, which cancels the timer first, so the
 * task stops ticking once the screen closes.
 */
package com.evterel.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.R;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class OperationSucActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_cancel_suc;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> onBackClick(v));
        toolbar.setTitle("操作成功");
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Cancelling here means the back arrow, the back key and the navigation branches that call
        // finish all stop the timer before the activity goes away.
        cancelTimers();
        super.finish();
    }

    TextView hintText;
    TextView countDownText;
    Button directJumpButton;
    int type;
    long orderId;
    String orderType;

    @Override
    public void initViews(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getStringExtra("orderType");

        hintText = findViewById(R.id.hint_1);
        countDownText = findViewById(R.id.count_down);
        directJumpButton = findViewById(R.id.direct_jump_btn);

        // Values 0 to 3 each set a message and a suffix; any other type leaves both strings empty,
        // so the hint is blank and the countdown shows only the number.
        if (type == 0) {
            hintMessage = "订单取消成功";
            countDownSuffix = "秒后自动返回订单列表";
        } else if (type == 1) {
            hintMessage = "支付成功";
            countDownSuffix = "秒后自动查看等车情况";
        } else if (type == 2) {
            hintMessage = "下单成功";
            countDownSuffix = "秒后自动返回订单列表";
        } else if (type == 3) {
            hintMessage = "取消成功";
            countDownSuffix = "秒后自动返回";
        }
        hintText.setText(hintMessage);

        directJumpButton.setOnClickListener(v -> onDirectJumpClick(v));

        // The Timer owns one background thread, and the task below is the only job scheduled on
        // it.
        timer = new Timer();

        // Counts down once a second; when it runs out the next page is opened
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace with countdown starting at 6: the ticks at 0 to 4 seconds show 5, 4, 3, 2
                // and 1, and the tick at about 5 seconds finds 1 and jumps instead.
                if (countdown > 1) {
                    countdown--;
                    // The task runs on the Timer thread, so the TextView change is posted to the
                    // main thread.
                    runOnUiThread(() -> updateText());
                } else {
                    jumpToNextPage();
                }
            }

            private void updateText() {
                countDownText.setText(countdown + countDownSuffix);
            }
        };

        // Zero initial delay makes the first tick immediate, so the countdown text appears as soon
        // as the screen opens.
        timer.schedule(timerTask, 0, 1000);
    }

    private void onDirectJumpClick(View v) {
        jumpToNextPage();
    }

    /**
     * Called from the timer thread or the button. For type 1 it builds an order object carrying
     * only the id, serializes it with Gson, and passes it as a string extra under a key that
     * differs per route.
     */
    private void jumpToNextPage() {
        cancelTimers();
        if (type == 0) {
            finish();
        } else if (type == 1) {
            if (orderType.equals("country")) {

            } else if (orderType.equals("carpool")) {
                QuanoraBaseOrder order = new QuanoraBaseOrder();
                order.id = orderId;
                ARouter.getInstance().build("/pinche/PincheActivity")
                        .withString("pincheOrder", new Gson().toJson(order))
                        .navigation();
                finish();
            } else if (orderType.equals("cityline")) {
                CitylineOrder citylineOrder = new CitylineOrder();
                citylineOrder.orderId = orderId;
                ARouter.getInstance()
                        .build("/cityline/CitylineActivity")
                        .withString("citylineOrder", new Gson().toJson(citylineOrder))
                        .navigation();
                finish();
            } else if (orderType.equals("custom")) {
                BusOrder busOrder = new BusOrder();
                busOrder.orderId = orderId;
                ARouter.getInstance().build("/dzbus/BusActivity")
                        .withString("busOrder", new Gson().toJson(busOrder))
                        .navigation();
                finish();
            }
        } else if (type == 2) {
            if (orderType.equals("chartered")) {

            } else if (orderType.equals("rental")) {

            }
        } else if (type == 3) {
            finish();
        }
    }

    /**
     * Timer.cancel ends the timer thread and discards its scheduled tasks, and repeating it has no
     * effect; that matters because jumpToNextPage calls this and then finish calls it again.
     */
    private void cancelTimers() {
        timer.cancel();
        timerTask.cancel();
    }

    TimerTask timerTask;
    Timer timer;
    /**
     * Shared between the timer thread and the UI-thread text update; starting at 6 gives five
     * visible seconds, 5 down to 1.
     */
    private int countdown = 6;
    String hintMessage = "";
    String countDownSuffix = "";

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
