/*
 * Shows a carpool order that is waiting for payment. The order id comes from the intent, and the
 * order is fetched again on every resume. If the status is 1, the screen fills in the order
 * details, starts a once-per-second payment countdown and wires up the pay and cancel buttons. Any
 * other status sends the order, as JSON, to FlowActivity and closes this screen. The countdown
 * runs while the screen is visible: it stops in onStop, and the next load on resume restarts it. A
 * successful payment or a confirmed cancellation closes the activities back to the main activity
 * and opens OperationSucActivity with type 1 or type 3.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.CommonHelper;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.app.AppManager;
import com.evterel.component.entity.PincheOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.mvp.pinche.FlowActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;

@Route(path = "/pinche/CreateInfoActivity")
public class CreateInfoActivity extends PayBaseActivity {

    TextView startCityText;
    TextView endCityText;
    TextView timeZoneText;
    TextView startPlaceText;
    TextView endPlaceText;
    TextView phoneText;
    TextView ticketNumberText;
    TextView remarkText;
    TextView leftTimeText;
    TextView priceText;
    Button payButton;
    Button cancelButton;

    /**
     * Stays null until the first load delivers a result. The countdown task and onPaySuccess both
     * read from it, so they depend on loadOrder having finished.
     */
    PincheOrder order;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_pay;
    }

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("待支付");
        // The back arrow only closes the screen. The order is left as it is and can be reopened
        // later.
        toolbar.setLeftBack(this::onCancelClick);

    }

    private void onCancelClick(View view) {
        finish();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        startCityText = findViewById(R.id.start_city);
        endCityText = findViewById(R.id.end_city);
        timeZoneText = findViewById(R.id.time_zone);
        startPlaceText = findViewById(R.id.start_place);
        endPlaceText = findViewById(R.id.end_place);
        phoneText = findViewById(R.id.input_phone);
        ticketNumberText = findViewById(R.id.edit_number);
        remarkText = findViewById(R.id.input_remark);
        priceText = findViewById(R.id.price);
        leftTimeText = findViewById(R.id.left_time);
        payButton = findViewById(R.id.to_pay);
        cancelButton = findViewById(R.id.cancel);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to 0 when the extra is missing. Reloading on each resume means a status
        // change made while the screen was stopped sends the user to the right screen.
        long orderId = getIntent().getLongExtra("orderId", 0);
        loadOrder(orderId);
    }

    @Override
    protected void onPaySuccess(long orderId) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // Posting to the button's queue defers the navigation to the UI thread, after the dialog
        // dismissal has been handled.
        payButton.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().finishActivitiesBetween(CreateInfoActivity.this, CommonHelper.getMainActivityClass());
                Intent intent = new Intent(CreateInfoActivity.this, OperationSucActivity.class);
                intent.putExtra("type", 1);
                // Uses the id stored on order during loading, not the callback's argument.
                intent.putExtra("orderId", order.orderId);
                intent.putExtra("orderType", "carpool");
                startActivity(intent);

                finish();
            }
        });

    }

    @Override
    protected void onPayFailed(long orderId) {
    }

    // Counts down the remaining payment time once a second
    private void startCountdown() {
        // Clears any earlier timer first, because loadOrder runs on every resume and would
        // otherwise stack several ticking timers.
        cancelCountdown();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // created and payMinute are compared in seconds. For example, created 1000,
                // payMinute 15 and a current time of 1500 s give 1000 + 900 - 1500 = 400 seconds
                // left, which is shown as 06分40秒.
                long leftSec = order.created + order.payMinute * 60 - System.currentTimeMillis() / 1000;
                Log.e("leftSec", "leftSec-->" + leftSec);
                if (leftSec > 0) {
                    long min = leftSec / 60;
                    long sec = leftSec % 60;
                    // The task runs on the Timer's own thread, so the text is updated through
                    // runOnUiThread. Minutes and seconds below 10 get a leading zero.
                    runOnUiThread(() -> leftTimeText.setText((min < 10 ? "0" + min : min) + "分" + (sec < 10 ? "0" + sec : sec) + "秒"));
                } else {
                    // Stopping the timer first means the timeout dialog is built only once.
                    cancelCountdown();

                    runOnUiThread(() -> {
                        leftTimeText.setText("支付已超时，请重新下单");

                        AlertDialog dialog = new AlertDialog.Builder(CreateInfoActivity.this)
                                .setMessage("支付已超时，请重新下单")
                                .setPositiveButton("确定", (dialog1, which) -> {
                                    finish();
                                })
                                .create();
                        // Finishing on dismiss as well means closing the dialog by any route, not
                        // just the button, also closes the screen.
                        dialog.setOnDismissListener(dialogInterface -> {
                            finish();
                        });
                        dialog.show();
                    });
                }
            }
        };

        // The first tick comes one second after start, so until then the label shows whatever it
        // already held.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelCountdown();
    }

    /**
     * Timer.cancel drops all scheduled tasks, and a cancelled Timer cannot be scheduled again.
     * Setting both fields to null lets this be called repeatedly and lets startCountdown build
     * fresh ones.
     */
    public void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void loadOrder(long orderId) {
        // The network call runs on the io scheduler and its result arrives on the main thread,
        // where the views are updated.
        Observable<PincheOrder> observable = ApiClient.getInstance().createApi(AppConfig.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .compose(new ResponseTransformer<>())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        rxManager.add(observable
                .subscribe(new ProgressSubscriber<>(this, true, false, new HaveErrSubscriberListener<PincheOrder>() {
                    @Override
                    public void onNext(PincheOrder pincheOrder) {
                        // Writes the requested id onto the order, so later steps can read it from
                        // order.
                        pincheOrder.orderId = orderId;
                        order = pincheOrder;
                        if (pincheOrder.status == 1) {
                            startCityText.setText(pincheOrder.startStationName);
                            endCityText.setText(pincheOrder.endStationName);

                            // bookTime is in seconds. Multiplying by 1000L converts it to
                            // milliseconds using long arithmetic, then the time slot text is
                            // appended after two spaces.
                            String timeStr = TimeUtil.getTime("yyyy-MM-dd", pincheOrder.bookTime * 1000L) + "  " + pincheOrder.timeSlot;
                            timeZoneText.setText(timeStr);

                            startPlaceText.setText(pincheOrder.startAddress);
                            endPlaceText.setText(pincheOrder.endAddress);
                            phoneText.setText(pincheOrder.passengerPhone);
                            // Appending an empty string turns the number into text. This makes
                            // setText take a CharSequence rather than treat the value as a
                            // resource id.
                            ticketNumberText.setText(pincheOrder.ticketNumber + "");
                            remarkText.setText(pincheOrder.orderRemark);

                            // The 0.00 pattern always shows two decimals, so a money value of 12.5
                            // is displayed as ¥12.50.
                            priceText.setText("¥" + new DecimalFormat("0.00").format(pincheOrder.money));

                            startCountdown();

                            // The click listeners are replaced on each load, so they always
                            // capture the newest order.
                            payButton.setOnClickListener(view -> {
                                payOrder(orderId, pincheOrder, view);
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(CreateInfoActivity.this, CancelActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("orderType", "carpool");
                                    // Request code 1014 is the value onActivityResult checks for.
                                    startActivityForResult(intent, 1014);
                                }
                            });
                        } else {
                            Intent intent = new Intent(CreateInfoActivity.this, FlowActivity.class);
                            // The order is passed to the next screen as a Gson JSON string extra.
                            intent.putExtra("pincheOrder", new Gson().toJson(pincheOrder));
                            startActivity(intent);
                            finish();
                        }
                    }

                    private void payOrder(long orderId, PincheOrder pincheOrder, View view) {
                        showPayDialog(orderId, pincheOrder.money);
                    }

                    @Override
                    public void onError(int code) {
                        // Any error code closes the screen.
                        finish();
                    }
                })));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the cancel screen (request 1014) acts. It opens the success
        // screen with type 3 and without an order id.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1014) {
                AppManager.getInstance().finishActivitiesBetween(this, CommonHelper.getMainActivityClass());
                Intent intent = new Intent(this, OperationSucActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                finish();
            }
        }
    }
}
