/*
 * Shows a bus order in one of two modes picked by the "type" extra. With type 0 it builds a new
 * booking from a serialized line bean: the user picks a passenger count, enters a phone number and
 * remark, and accepts the agreement before submitting. With any other type it loads an existing
 * order by "order_id", makes the fields read-only and runs a payment countdown. A successful
 * submission reopens this same activity in pending mode with the returned order id, so one screen
 * covers both booking and paying. Cancellation goes through a page opened for a result, and a
 * completed payment arrives through the base class's onPaySuccess hook.
 */
package com.garvoza.dzbus.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.CommonHelper;
import com.evterel.common.CommonService;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.AppManager;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.BusOrder;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.EditTextWatcher;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;

import java.text.DecimalFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered under this routing path so it can be opened by path rather than by class reference.
 */
@Route(path = "/dzbus/DZBusConfirmOrderActivity")
public class DZBusConfirmOrderActivity extends PayBaseActivity implements View.OnClickListener {

    private TextView endAddressView;
    private TextView startAddressView;
    private CusToolbar toolbar;
    private TextView startCityView;
    private TextView endCityView;
    private TextView arriveTimeView;
    private EditText phoneEdit;
    private ImageView passengerMinusIcon;
    private TextView passengerCountView;
    private ImageView passengerPlusIcon;
    /**
     * Formats prices with exactly two decimals, for example 37.5 becomes "37.50".
     */
    private DecimalFormat priceFormat;
    private EditText markEdit;
    private ImageView stationDetailIcon;
    private TextView userAgreementView;
    private TextView refuseInfoView;
    private TextView passengerInfoView;
    private TextView moneyView;
    private Button payButton;
    private LinearLayout agreementLayout;
    private TextView countDownView;
    private TextView cancelOrderButton;
    /**
     * Set only in create mode; in pending mode it stays null, which is why the station-detail and
     * plus listeners that read it are attached only in create mode.
     */
    private QueryLineListBean lineBean;
    /**
     * Number of seats being booked in create mode; starts at 1, the minus button never takes it
     * below 1, and updatePriceDisplay multiplies the ticket price by it.
     */
    private int passengerCount;
    private int orderType; //0 确认下单，非0 待支付
    private LinearLayout bottomAgreementLayout;
    private LinearLayout bottomActionLayout;
    /**
     * Order to fetch and cancel in pending mode; 0 when the extra is absent.
     */
    private long orderId;
    /**
     * Created only in pending mode, so it is null in create mode; onDestroy checks for null before
     * clearing it.
     */
    private Handler countDownHandler;
    /**
     * Null until requestOrder succeeds; the pay button ignores clicks in pending mode until then.
     */
    private BusOrder busOrder;
    /**
     * Seconds left before the payment deadline; computed in showOrderDetail and decreased by one
     * on each handler message.
     */
    private long remainingSeconds;
    private ImageView agreementCheckBox;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    /**
     * 返回当前视图ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.dzbus_activity_confirm_order;
    }

    /**
     * 初始化 view
     *
     * @param savedInstanceState 保存状态
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // A missing "type" extra defaults to 0, which means create mode.
        orderType = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getLongExtra("order_id", 0);
        priceFormat = new DecimalFormat("0.00");
        toolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        // The toolbar back arrow only finishes this screen.
        toolbar.setLeftBack(view -> onCancelClick(view));
        toolbar.setTitle(getString(orderType == 0 ? R.string.confirm_order : R.string.wait_pay));
        startCityView = (TextView) findViewById(R.id.tv_start_city);
        endCityView = (TextView) findViewById(R.id.tv_end_city);
        arriveTimeView = (TextView) findViewById(R.id.tv_arrive_time);
        phoneEdit = (EditText) findViewById(R.id.edt_put_phone_num);
        passengerMinusIcon = (ImageView) findViewById(R.id.img_passenger_num_con);
        passengerCountView = (TextView) findViewById(R.id.tv_passenger_num);
        passengerPlusIcon = (ImageView) findViewById(R.id.img_passenger_num_add);
        markEdit = (EditText) findViewById(R.id.edt_mark);
        stationDetailIcon = (ImageView) findViewById(R.id.iv_station_detail);
        userAgreementView = (TextView) findViewById(R.id.tv_look_user_agreement);
        refuseInfoView = (TextView) findViewById(R.id.tv_refuse_ticket_info);
        passengerInfoView = (TextView) findViewById(R.id.tv_passenger_info);
        moneyView = (TextView) findViewById(R.id.tv_money);
        payButton = (Button) findViewById(R.id.btn_to_pay);
        agreementLayout = (LinearLayout) findViewById(R.id.ly_agreement);
        countDownView = (TextView) findViewById(R.id.tv_time_count_down);
        cancelOrderButton = (TextView) findViewById(R.id.btn_cancel_order);
        agreementCheckBox = (ImageView) findViewById(R.id.iv_agreement);
        endAddressView = findViewById(R.id.tv_end_address);
        startAddressView = findViewById(R.id.tv_start_address);
        bottomAgreementLayout = findViewById(R.id.ll_bottom_agreement);
        bottomActionLayout = findViewById(R.id.ll_bottom_action);

        ImageView startImg = findViewById(R.id.iv_start);
        ImageView endImg = findViewById(R.id.iv_end);
        payButton.setOnClickListener(this);
        // Create mode: wires up the editable controls and the agreement and information links, and
        // fills the page from the passed line.
        if (orderType == 0) {
            payButton.setText("下单");
            passengerMinusIcon.setOnClickListener(this);
            passengerPlusIcon.setOnClickListener(this);
            countDownView.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.VISIBLE);
            bottomAgreementLayout.setVisibility(View.VISIBLE);
            cancelOrderButton.setVisibility(View.GONE);
            passengerMinusIcon.setVisibility(View.VISIBLE);
            passengerPlusIcon.setVisibility(View.VISIBLE);

            userAgreementView.setOnClickListener(this);
            refuseInfoView.setOnClickListener(this);
            passengerInfoView.setOnClickListener(this);
            agreementCheckBox.setOnClickListener(this);

            passengerCount = 1;
            stationDetailIcon.setOnClickListener(this);

            stationDetailIcon.setVisibility(View.VISIBLE);
            // The caller must supply this extra in create mode, because its fields are read on the
            // next lines with no null check.
            lineBean = (QueryLineListBean) getIntent().getSerializableExtra("queryLineListBean");
            startCityView.setText(lineBean.startStationName);
            endCityView.setText(lineBean.endStationName);
            startAddressView.setText(lineBean.startAddress);
            endAddressView.setText(lineBean.endAddress);
            // The agreement starts accepted, so the order button is usable right away.
            agreementCheckBox.setSelected(true);
            // The line time is in seconds; multiplying by 1000L does the arithmetic in long, so a
            // seconds value near two billion cannot overflow int before it becomes milliseconds.
            arriveTimeView.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", lineBean.time * 1000L));
            // Prefills the phone field from the stored "passenger_phone" preference, or leaves it
            // empty if none is stored.
            String userPhone = XApp.getPreferences().getString("passenger_phone", "");
            phoneEdit.setText(userPhone);
            phoneEdit.addTextChangedListener(new EditTextWatcher(phoneEdit));
            markEdit.addTextChangedListener(new EditTextWatcher(markEdit));

            startImg.setVisibility(View.GONE);
            endImg.setVisibility(View.GONE);
            // Shows the starting count of 1 and its price before the user changes anything.
            updatePriceDisplay();
        } else {

            // Pending mode: hides the editing controls, shows the cancel button and countdown, and
            // loads the order from the server.
            startImg.setVisibility(View.GONE);
            endImg.setVisibility(View.GONE);
            stationDetailIcon.setVisibility(View.GONE);

            payButton.setText("去支付");

            cancelOrderButton.setOnClickListener(this);
            cancelOrderButton.setVisibility(View.VISIBLE);

            bottomActionLayout.setVisibility(View.GONE);
            bottomAgreementLayout.setVisibility(View.GONE);

            passengerMinusIcon.setVisibility(View.GONE);
            passengerPlusIcon.setVisibility(View.GONE);

            countDownView.setVisibility(View.VISIBLE);
            // TYPE_NULL stops keyboard input, so the phone and remark loaded from the order are
            // shown but cannot be edited.
            phoneEdit.setInputType(InputType.TYPE_NULL);
            markEdit.setInputType(InputType.TYPE_NULL);
            markEdit.setSingleLine(false);
            // Each message counts down one second and schedules the next one 1000 ms later, until
            // the count reaches zero and the timeout dialog appears. For example, 125 seconds
            // computed in showOrderDetail becomes 124 on the first message and shows "剩余2分4秒".
            countDownHandler = new Handler(msg -> {
                remainingSeconds--;
                if (remainingSeconds <= 0) {
                    showPaymentTimeout();
                } else {
                    long mins = remainingSeconds / 60;
                    long ss = remainingSeconds % 60;
                    countDownView.setText("剩余" + mins + "分" + ss + "秒");
                    countDownHandler.sendEmptyMessageDelayed(0, 1000);
                }
                return true;
            });
            // The countdown only starts after this request returns and showOrderDetail computes
            // the remaining time.
            requestOrder();
        }
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * Fetches the order by orderId on the io scheduler and delivers the result on the main thread,
     * where it is stored in busOrder and shown. The subscription is registered with rxManager.
     */
    private void requestOrder() {//订单详情
        Observable observable = ApiClient.getInstance()
                .createApi(AppConfig.HOST, BusService.class)
                .getBusOrder(orderId)
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        rxManager.add(observable.subscribe(new ProgressSubscriber(DZBusConfirmOrderActivity.this,
                true, true, new HaveErrSubscriberListener<BusOrder>() {
            @Override
            public void onNext(BusOrder busOrder) {
                DZBusConfirmOrderActivity.this.busOrder = busOrder;
                showOrderDetail();
            }

            @Override
            public void onError(int e) {

            }
        })));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending countdown message so that no tick or timeout dialog fires after
        // the activity is gone.
        if (countDownHandler != null) countDownHandler.removeCallbacksAndMessages(null);
    }

    private void showOrderDetail() {
        startCityView.setText(busOrder.startStationName);
        endCityView.setText(busOrder.endStationName);

        // The first two address entries are used as the start and end addresses; with fewer than
        // two, the station names are shown instead.
        if (busOrder.orderAddressVos.size() >= 2) {
            startAddressView.setText(busOrder.orderAddressVos.get(0).address);
            endAddressView.setText(busOrder.orderAddressVos.get(1).address);
        } else {
            startAddressView.setText(busOrder.startStationName);
            endAddressView.setText(busOrder.endStationName);
        }

        if (!TextUtils.isEmpty(busOrder.orderRemark)) {
            markEdit.setText(busOrder.orderRemark);
        }
        // bookTime is in seconds, like the line time in create mode.
        arriveTimeView.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime * 1000L));
        phoneEdit.setText(busOrder.passengerPhone);
        passengerCountView.setText(String.valueOf(busOrder.ticketNumber));
        moneyView.setText("¥" + busOrder.money);

        // Orders from the "system" channel get no payment countdown; all other orders compute a
        // deadline.
        if (TextUtils.equals(busOrder.channelAlias, "system")) {
            countDownView.setVisibility(View.GONE);
        } else {
            // Deadline in epoch seconds is created + payMinute × 60, minus the current time. For
            // example, created 1000, payMinute 15 and now 1500 give 1000 + 900 − 1500 = 400
            // seconds.
            remainingSeconds = busOrder.payMinute * 60 + busOrder.created
                    - System.currentTimeMillis() / 1000;
            if (remainingSeconds <= 0) {
                // An order that has already expired goes straight to the dialog without starting
                // the ticks.
                showPaymentTimeout();
            } else {
                // Sends the first tick at once; the handler then reschedules itself every second.
                countDownHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Both the OK button and any other way of dismissing the dialog finish the screen, so an
     * expired order cannot be paid from here.
     */
    private void showPaymentTimeout() {
        AlertDialog alertDialog = new AlertDialog.Builder(DZBusConfirmOrderActivity.this)
                .setMessage("支付已超时，请重新下单")
                .setPositiveButton("确定", (dialog, which) -> onTimeoutConfirm(dialog, which))
                .create();
        alertDialog.setOnDismissListener(dialog -> onTimeoutDismiss(dialog));
        alertDialog.show();
    }

    private void onTimeoutConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onTimeoutDismiss(DialogInterface dialog) {
        finish();
    }

    /**
     * 打开页面
     *
     * @param id 点击的控件ID
     */
    private void openAgreementPage(int id) {
        // Maps the clicked link to a string-resource title and a page key for WebActivity; an id
        // that matches none of them leaves url empty and nothing opens.
        int title = 0;
        String url = "";
        if (id == R.id.tv_passenger_info) {
            title = R.string.passengerCreateCountryOrderNotes;
            url = "passengerCreateCountryOrderNotes";
        } else if (id == R.id.tv_refuse_ticket_info) {
            title = R.string.passengerCountryRefund;
            url = "passengerCountryRefund";
        } else if (id == R.id.tv_look_user_agreement) {
            title = R.string.passengerCreateCountryOrderService;
            url = "passengerCreateCountryOrderService";
        }
        if (TextUtils.isEmpty(url)) return;
        WebActivity.goWebActivity(this, title, url);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, but each compares against a different
        // view id, so at most one branch acts on a click.
        int id = v.getId();

        if (id == R.id.iv_station_detail) {
            // Opens the line detail screen, passing the line id as a string together with the
            // start and end station names and ids.
            Intent intent = new Intent(this, ALineDetailActivity.class);
            intent.putExtra("id", String.valueOf(lineBean.id));
            intent.putExtra("start", lineBean.startStationName);
            intent.putExtra("startId", lineBean.startId);
            intent.putExtra("end", lineBean.endStationName);
            intent.putExtra("endId", lineBean.endId);
            startActivity(intent);

        }
        if (id == R.id.tv_passenger_info
                || id == R.id.tv_refuse_ticket_info
                || id == R.id.tv_look_user_agreement) {
            openAgreementPage(id);

        }

        if (id == R.id.img_passenger_num_con) {
            // The count never goes below 1. The plus button is always re-enabled here, because a
            // freed seat makes room again even if the cap had been reached.
            if (passengerCount > 1) {
                passengerCount--;
            }
            passengerPlusIcon.setClickable(true);

            passengerPlusIcon.setImageResource(R.mipmap.c_add_num);
            updatePriceDisplay();
        }
        if (id == R.id.img_passenger_num_add) {
            // A restrict value of 1 means no seat cap. Otherwise the count stops at lineBean.seats
            // and the plus button is greyed out when it gets there; for example, with 3 seats,
            // going from 2 to 3 disables it.
            if (lineBean.restrict == 1) {
                passengerCount++;
            } else {
                if (passengerCount < lineBean.seats) {
                    passengerCount++;
                    if (passengerCount == lineBean.seats) {
                        passengerPlusIcon.setClickable(false);
                        passengerPlusIcon.setImageResource(R.mipmap.c_add_num_sub);

                    }
                }
            }
            updatePriceDisplay();

        }
        if (id == R.id.btn_cancel_order) {
            openCancelPage();

        }
        if (id == R.id.btn_to_pay) {
            // In create mode the phone must be non-empty, must not equal the hint text, and must
            // pass isMobileNO before the order is submitted.
            if (orderType == 0) {
                if (TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.equals("请输入电话", phoneEdit.getText())) {
                    ToastUtil.showMessage(this, "请输入乘车人电话号码");
                    return;
                }
                if (!CommonUtil.isMobileNO(phoneEdit.getText().toString())) {
                    ToastUtil.showMessage(this, "请输入正确的手机号码");
                    return;
                }
                submitOrder();
            } else {
                // In pending mode payment starts only once the order has loaded, using its own id
                // and amount.
                if (busOrder != null) {
                    showPayDialog(busOrder.orderId, busOrder.money);
                }
            }
        }
        if (id == R.id.iv_agreement) {
            // Unchecking the agreement greys out the order button and makes it unclickable;
            // checking it again restores the button.
            if (agreementCheckBox.isSelected()) {
                agreementCheckBox.setSelected(false);
                agreementCheckBox.setImageResource(R.mipmap.c_decline);
                payButton.setBackgroundResource(R.drawable.shape_grey_btn);
                payButton.setClickable(false);
            } else {
                agreementCheckBox.setSelected(true);
                agreementCheckBox.setImageResource(R.mipmap.c_confirm);
                payButton.setBackgroundResource(R.drawable.shape_green_btn);
                payButton.setClickable(true);
            }
        }
    }

    /**
     * 取消订单
     */
    private void openCancelPage() {

        // Opens the cancel page with request code 100; onActivityResult handles the answer without
        // checking that code.
        Intent intent = new Intent(this, CancelActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", "country");
        startActivityForResult(intent, 100);
    }

    private void updatePriceDisplay() {
        passengerCountView.setText(String.valueOf(passengerCount));
        // Total = ticket price × passenger count with two decimals; for example, a ticket of 12.5
        // and 3 passengers shows "¥37.50".
        moneyView.setText("¥" + priceFormat.format(lineBean.ticket * passengerCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        //取消订单成功
        if (resultCode == Activity.RESULT_OK) {


            // Any RESULT_OK counts as a successful cancellation. It asks AppManager to finish the
            // activities between this screen and the main activity, then opens the result page
            // with type 3.
            AppManager.getInstance().finishActivitiesBetween
                    (DZBusConfirmOrderActivity.this, CommonHelper.getMainActivityClass());
            Intent intent = new Intent(this, OperationSucActivity.class);
            intent.putExtra("type", 3);
            startActivity(intent);
            finish();

        }
    }

    private void submitOrder() {

        // Sends the line's station ids, line ids, passenger count, phone and remark, along with
        // the fixed values "passenger" and "custom", and receives the new order id.
        Observable observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .createDzBusOrder(lineBean.startId, lineBean.endId, lineBean.id, "passenger",
                        lineBean.lineId, passengerCount, phoneEdit.getText().toString(),
                        markEdit.getText().toString(), "custom", "", "")
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        rxManager.add(observable.subscribe(new ProgressSubscriber(DZBusConfirmOrderActivity.this, true, false, new NoErrSubscriberListener<Long>() {
            @Override
            public void onNext(Long oderId) {
                // On success it refreshes the count, asks AppManager to finish the activities down
                // to the main activity, and reopens this activity with type 1 and the new id,
                // which moves the user straight to the pending payment step.
                RequestUtil.requestCityCount();
                AppManager.getInstance().finishActivitiesBetween(DZBusConfirmOrderActivity.this, CommonHelper.getMainActivityClass());
                Intent intent = new Intent(DZBusConfirmOrderActivity.this, DZBusConfirmOrderActivity.class);
                intent.putExtra("order_id", oderId);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();

            }
        })));
    }

    @Override
    protected void onPaySuccess(final long orderId) {
        // View.post runs the block on the main thread, so the success page opens from the UI
        // thread whichever thread delivered the callback.
        arriveTimeView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DZBusConfirmOrderActivity.this, OperationSucActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderType", "custom");
                startActivity(intent);
                finish();
            }
        });
    }
}
