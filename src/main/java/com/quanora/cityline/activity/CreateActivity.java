/*
 * Builds and submits an order for one trip, a BanciInfo passed in the intent, and hands payment to
 * PayBaseActivity. Pick-up and drop-off start as the trip's station addresses. WeilanActivity,
 * under request 17, can replace either point only when loadWeilanInfo has returned at least three
 * fence points for that side. Coupon selection, under request 18, recomputes budget.budgetFee.
 * ticketCount, budget and couponId are shared state: each change of the ticket count recomputes
 * the fee and clears the coupon. After the order is created, showPayDialog runs, and onPaySuccess
 * or onPayFailed closes the screen.
 */
package com.quanora.cityline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.CommonHelper;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.AppManager;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.BanciInfo;
import com.quanora.cityline.entity.BudgetBean;
import com.evterel.common.entity.MapPositionModel;
import com.quanora.cityline.entity.WeilanInfo;
import com.quanora.cityline.entity.WeilanResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateActivity extends PayBaseActivity {

    TextView startCityView;
    TextView endCityView;
    TextView startPlaceView;
    TextView endPlaceView;
    TextView phoneInput;
    ImageView decreaseButton;
    ImageView increaseButton;
    TextView numberText;
    TextView couponText;
    EditText remarkInput;
    ImageView checkBox;
    TextView agreeText;
    TextView toAgreeView;
    TextView cancelText;
    TextView passText;
    TextView priceText;
    Button createButton;

    private int ticketCount = 1;
    BanciInfo banciInfo;
    LatLng startLatLng;
    LatLng endLatLng;
    String startAddress;
    String endAddress;
    BudgetBean budget;

    private Long couponId = null;

    private List<WeilanInfo> startCoordinates;
    private List<WeilanInfo> endCoordinates;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = (CusToolbar) findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::closeActivity);

        cusToolbar.setTitle("订单信息");
    }

    private void closeActivity(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_create;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // banciInfo must be read first, because the ticket buttons, the labels, the coordinates,
        // the price and the fence request all use it.
        banciInfo = (BanciInfo) getIntent().getSerializableExtra("banciInfo");

        startCityView = findViewById(R.id.start_city);
        endCityView = findViewById(R.id.end_city);
        startPlaceView = findViewById(R.id.start_place);
        endPlaceView = findViewById(R.id.end_place);
        phoneInput = findViewById(R.id.input_phone);
        decreaseButton = findViewById(R.id.sub);
        increaseButton = findViewById(R.id.add);
        numberText = findViewById(R.id.text_number);
        couponText = findViewById(R.id.coupon);
        remarkInput = findViewById(R.id.input_remark);
        checkBox = findViewById(R.id.check_box);
        agreeText = findViewById(R.id.agree_text);
        toAgreeView = findViewById(R.id.to_agree);
        cancelText = findViewById(R.id.to_cancel_text);
        passText = findViewById(R.id.to_pas_text);
        createButton = findViewById(R.id.to_create);
        priceText = findViewById(R.id.price);
        // Runs after the views are found and banciInfo is read, because it uses both buttons and
        // banciInfo.seats. With ticketCount 1 the decrease button starts disabled, and with one
        // seat or fewer the increase button does too.
        updateTicketButtons();

        startCityView.setText(banciInfo.startStation);
        endCityView.setText(banciInfo.endStation);

        startLatLng = new LatLng(banciInfo.startLat, banciInfo.startLng);
        endLatLng = new LatLng(banciInfo.endLat, banciInfo.endLng);

        startAddress = banciInfo.startAddress;
        startPlaceView.setText(startAddress);
        endAddress = banciInfo.endAddress;
        endPlaceView.setText(endAddress);

        // budget must exist before updatePrice writes budgetFee into it.
        budget = new BudgetBean();
        updatePrice();

        // The fence lists stay null until this response arrives; until then both place pickers
        // only show a message.
        loadWeilanInfo();

        startPlaceView.setOnClickListener(this::chooseStartPlace);
        endPlaceView.setOnClickListener(this::chooseEndPlace);
        couponText.setOnClickListener(this::chooseCoupon);
        agreeText.setOnClickListener(this::toggleAgree);
        // A click on the checkbox is forwarded to agreeText, so tapping either one toggles the
        // agreement once.
        checkBox.setOnClickListener(this::onAgreeTextClick);
        toAgreeView.setOnClickListener(this::openSpecialOrderService);
        cancelText.setOnClickListener(this::openRefundPolicy);
        passText.setOnClickListener(this::openOrderNotes);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        // The watcher is registered first, so filling in the saved phone number runs
        // updateSubmitButton once.
        phoneInput.setText(XApp.getPreferences().getString("passenger_phone", ""));


        bindSubmitListener();

        increaseButton.setOnClickListener(this::increaseTicketCount);
        decreaseButton.setOnClickListener(this::decreaseTicketCount);

    }

    private void chooseStartPlace(View view) {
        // Without fence data, or with fewer than three points, the picker does not open for this
        // side.
        if (startCoordinates == null || startCoordinates.size() < 3) {
            ToastUtil.showMessage(this, "该站点暂不提供选择地址的功能");
        } else {
            Intent intent = new Intent(CreateActivity.this, WeilanActivity.class);
            // onActivityResult reads a flag from the result to decide which side to update: 0
            // updates the start point and any other value updates the end point.
            intent.putExtra("flag", 0);
            intent.putExtra("startId", banciInfo.startId);
            intent.putExtra("endId", banciInfo.endId);
            intent.putExtra("banciId", banciInfo.id);
            // Both pickers share request code 17 and are told apart only by that flag.
            startActivityForResult(intent, 17);
        }
    }

    private void chooseEndPlace(View view) {
        if (endCoordinates == null || endCoordinates.size() < 3) {
            ToastUtil.showMessage(this, "该站点暂不提供选择地址的功能");
        } else {
            Intent intent = new Intent(CreateActivity.this, WeilanActivity.class);
            intent.putExtra("flag", 1);
            intent.putExtra("startId", banciInfo.startId);
            intent.putExtra("endId", banciInfo.endId);
            intent.putExtra("banciId", banciInfo.id);
            startActivityForResult(intent, 17);
        }
    }

    private void chooseCoupon(View view) {
        if (budget != null) {
            // The current fee is passed so the coupon screen can weigh coupons against it; its
            // result comes back under request code 18.
            ARouter.getInstance().build("/personal/SelectCouponActivity")
                    .withString("serviceType", "cityline")
                    .withDouble("money", budget.budgetFee)
                    .navigation(this, 18);
        }
    }

    private void toggleAgree(View view) {
        checkBox.setSelected(!checkBox.isSelected());
        updateSubmitButton();
    }

    private void onAgreeTextClick(View view) {
        agreeText.performClick();
    }

    private void openSpecialOrderService(View view) {
        WebActivity.goWebActivity(this, R.string.passengerCreateSpecialOrderService, "passengerCreateSpecialOrderService");
    }

    private void openRefundPolicy(View view) {
        WebActivity.goWebActivity(this, R.string.passengerRefund, "passengerRefund");
    }

    private void openOrderNotes(View view) {
        WebActivity.goWebActivity(this, R.string.passengerCreateSpecialOrderNotes, "passengerCreateSpecialOrderNotes");
    }

    private void increaseTicketCount(View view) {
        ticketCount++;
        updateTicketButtons();
        numberText.setText(ticketCount + "");
        updatePrice();
    }

    private void decreaseTicketCount(View view) {
        ticketCount--;
        updateTicketButtons();
        numberText.setText(ticketCount + "");
        updatePrice();
    }

    private void updatePrice() {
        // The fee is the ticket price times the count; for example, 30 per ticket and 2 tickets
        // gives 60. Any chosen coupon is cleared, because its discount was computed for the old
        // total and must be picked again.
        budget.budgetFee = banciInfo.ticket * ticketCount;
        priceText.setText("¥" + budget.budgetFee);

        couponId = null;
        couponText.setText("");
    }

    private void updateTicketButtons() {
        // The count is kept between 1 and banciInfo.seats only through these enabled states; the
        // click handlers do not check bounds.
        if (ticketCount <= 1) {
            decreaseButton.setEnabled(false);
        } else {
            decreaseButton.setEnabled(true);
        }

        if (ticketCount >= banciInfo.seats) {
            increaseButton.setEnabled(false);
        } else {
            increaseButton.setEnabled(true);
        }
    }

    public void updateSubmitButton() {
        // Submitting needs both points, a non-blank phone number, a positive count and a selected
        // agreement box.
        if (startLatLng == null || endLatLng == null ||
                !StringUtils.isNotBlank(phoneInput.getText().toString()) ||
                ticketCount <= 0 || !checkBox.isSelected()) {
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
        }
    }

    private void bindSubmitListener() {
        createButton.setOnClickListener(this::onCreateClick);
    }

    private void onCreateClick(View view) {
        // Both points are sent with sort 0, the start as type 1 and the end as type 3, serialized
        // to JSON by Gson.
        List<MapPositionModel> mapPositionModels = new ArrayList<>();

        MapPositionModel startPositionModel = new MapPositionModel();
        startPositionModel.setAddress(startAddress);
        startPositionModel.setLatitude(startLatLng.latitude);
        startPositionModel.setLongitude(startLatLng.longitude);
        startPositionModel.setSort(0);
        startPositionModel.setType(1);
        mapPositionModels.add(startPositionModel);

        MapPositionModel endPositionModel = new MapPositionModel();
        endPositionModel.setAddress(endAddress);
        endPositionModel.setLatitude(endLatLng.latitude);
        endPositionModel.setLongitude(endLatLng.longitude);
        endPositionModel.setSort(0);
        endPositionModel.setType(3);
        mapPositionModels.add(endPositionModel);


        String paxName = XApp.getPreferences().getString("passenger_name", "");

        long companyId = EmUtil.getCompanyId();
        // A company id of 0 counts as no service area, and no request is sent.
        if (companyId == 0) {
            ToastUtil.showMessage(this, "该地暂无服务区域");
            return;
        }

        // couponId is null when no coupon is chosen. Results are observed on the main thread so
        // that onNext can open the pay dialog.
        Observable<Long> observable = ApiClient.getInstance().createApi(AppConfig.HOST, CitylineService.class)
                .createOrder(banciInfo.time, "passenger", companyId, EmUtil.getCompanyInfo().companyName, couponId, banciInfo.endId, new Gson().toJson(mapPositionModels), remarkInput.getText().toString(), EmUtil.getPasId(), paxName, phoneInput.getText().toString(), banciInfo.id, banciInfo.startId, ticketCount)
                .compose(new ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        rxManager.add(observable.subscribe(new ProgressSubscriber(this, true, true, new NoErrSubscriberListener<Long>() {
            @Override
            public void onNext(Long orderId) {
                onOrderCreated(orderId);
            }

            public void onOrderCreated(Long orderId) {
                RequestUtil.requestCityCount();
                // The pay dialog receives the current budgetFee, which already includes any coupon
                // applied in onActivityResult.
                showPayDialog(orderId, budget.budgetFee);
            }
        })));

    }

    @Override
    protected void onPaySuccess(long orderId) {
        // View.post runs the navigation on the main thread once the current pay callback has
        // returned.
        toAgreeView.post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().register(CreateActivity.this);
                Intent intent = new Intent(CreateActivity.this, OperationSucActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("type", 1);
                intent.putExtra("orderType","cityline");

                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onPayFailed(long orderId) {
        AppManager.getInstance().register(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, so a cancelled pick keeps the previous point or coupon;
        // updateSubmitButton runs after every OK result.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17) {
                int flag = data.getIntExtra("flag", 0);
                if (flag == 0) {
                    // The chosen point and its address replace the start values that onCreateClick
                    // sends.
                    startLatLng = data.getParcelableExtra("latLng");
                    startAddress = data.getStringExtra("address");
                    startPlaceView.setText(startAddress);
                } else {
                    endLatLng = data.getParcelableExtra("latLng");
                    endAddress = data.getStringExtra("address");
                    endPlaceView.setText(endAddress);
                }
            } else if (requestCode == 18) {
                // Falls back to -1 if the result carries no couponId.
                couponId = data.getLongExtra("couponId", -1);
                String couponText = data.getStringExtra("coupon_text");
                String couponDetail = data.getStringExtra("coupon_detail");

                double discount = 0.0;
                double cut = 0.0;
                // A detail containing 折 is parsed as a multiplier on the total (8.5折 is 0.85);
                // otherwise 元 is stripped and the amount is subtracted.
                if (couponDetail.contains("折")) {
                    // For example, a detail of 20元 is parsed as a cut of 20.
                    discount = Double.parseDouble(couponDetail.replace("折", "")) / 10;
                } else {
                    cut = Double.parseDouble(couponDetail.replace("元", ""));
                }

                this.couponText.setText(couponText);

                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                // A discount of 0 selects the cut path. With a ticket of 30 and 2 tickets, 8.5折
                // gives 51.0, a 20元 cut gives 40.0, and an 80元 cut is clamped to 0.
                if (discount != 0.0) {
                    // The fee is recomputed from ticket times count, not from the previous
                    // budgetFee, so picking coupons again does not stack discounts.
                    budget.budgetFee = banciInfo.ticket * ticketCount * discount;
                    priceText.setText(decimalFormat.format(budget.budgetFee));
                } else {
                    budget.budgetFee = banciInfo.ticket * ticketCount - cut;
                    if (budget.budgetFee < 0) {
                        budget.budgetFee = 0;
                    }
                    priceText.setText(decimalFormat.format(budget.budgetFee));
                }


            }

            updateSubmitButton();
        }
    }

    private void loadWeilanInfo() {
        Observable<WeilanResult> observable = ApiClient.getInstance().createApi(AppConfig.HOST, CitylineService.class)
                .getWeilaninfo(banciInfo.id, banciInfo.startId, banciInfo.endId)
                .compose(new ResponseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        rxManager.add(observable.subscribe(new ProgressSubscriber<WeilanResult>(this, false, false, result -> onWeilanLoaded(result))));

    }

    private void onWeilanLoaded(WeilanResult result) {
        // Both lists come from one response; the null checks in chooseStartPlace and
        // chooseEndPlace cover the time before it arrives.
        startCoordinates = result.startStationVo.coordinate;
        endCoordinates = result.endStationVo.coordinate;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
