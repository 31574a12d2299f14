/*
 * Order form for one carpool time slot. It shows the route, addresses, time window and price taken
 * from the QueryLineListBean in the intent. The passenger sets a ticket count, phone number and
 * remark and accepts the agreement, then submits. ticketCount is the shared state: the plus and
 * minus buttons and the editable count view change it, updateBudget turns it into the displayed
 * fee, and updateSubmitState checks it with the phone, coordinates and agreement mark to enable
 * the create button. loadMaxTicket fetches an upper limit in the background, and a successful
 * submit opens CreateInfoActivity with the new order id and closes this screen.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.evterel.common.CommonService;
import com.evterel.common.entity.MapPositionModel;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.component.AppConfig;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.network.ProgressSubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.RequestUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.BudgetBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class CreateActivity extends RxBaseActivity {

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    TextView startCityView;
    TextView endCityView;
    TextView timeZoneView;

    TextView startPlaceView;
    TextView endPlaceView;

    TextView phoneView;

    ImageView ticketMinusButton;
    ImageView ticketPlusButton;
    TextView ticketCountView;
    EditText remarkInput;

    ImageView agreeCheckBox;
    TextView agreeTextView;

    TextView toAgreeView;
    TextView toCancelView;
    TextView toPassengerView;

    TextView priceView;

    Button createButton;


    /**
     * The selected trip from the intent extra banciInfo; it supplies stations, coordinates, times,
     * price and the ids used in both server calls.
     */
    QueryLineListBean lineInfo;


    /**
     * Start and end coordinates copied from lineInfo; updateSubmitState requires both to be
     * non-null.
     */
    LatLng startLatLng;

    LatLng endLatLng;

    String startAddress;

    String endAddress;

    BudgetBean budget;

    /**
     * Starts at 1, the lowest value the minus button allows; an empty count field sets it to 0,
     * which disables submission.
     */
    private int ticketCount = 1;

    /**
     * The limit from loadMaxTicket; it is null until that request succeeds, and while it is null
     * the plus button has no upper limit.
     */
    private Integer maxTicket;


    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::onBackClicked);
        cusToolbar.setTitle("订单信息");
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_create;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Every view set-up below reads lineInfo, so this activity needs the extra to be present.
        lineInfo = (QueryLineListBean) getIntent().getSerializableExtra("banciInfo");

        startCityView = findViewById(R.id.start_city);
        endCityView = findViewById(R.id.end_city);
        timeZoneView = findViewById(R.id.time_zone);
        startPlaceView = findViewById(R.id.start_place);
        endPlaceView = findViewById(R.id.end_place);
        phoneView = findViewById(R.id.input_phone);

        ticketMinusButton = findViewById(R.id.sub);
        ticketPlusButton = findViewById(R.id.add);
        ticketCountView = findViewById(R.id.edit_number);
        remarkInput = findViewById(R.id.input_remark);

        agreeCheckBox = findViewById(R.id.check_box);
        agreeTextView = findViewById(R.id.agree_text);
        toAgreeView = findViewById(R.id.to_agree);
        toCancelView = findViewById(R.id.to_cancel_text);
        toPassengerView = findViewById(R.id.to_pas_text);
        createButton = findViewById(R.id.to_create);
        priceView = findViewById(R.id.price);


        startCityView.setText(lineInfo.startStationName);
        endCityView.setText(lineInfo.endStationName);


        startLatLng = new LatLng(lineInfo.startLat, lineInfo.startLng);
        endLatLng = new LatLng(lineInfo.endLat, lineInfo.endLng);

        startAddress = lineInfo.startAddress;
        endAddress = lineInfo.endAddress;

        startPlaceView.setText(startAddress);
        endPlaceView.setText(endAddress);

        budget = new BudgetBean();
        // Shows the fee for the initial single ticket before any listeners are attached.
        updateBudget();


        // The time window shows the full start date and time, followed only by the end clock time.
        String timeZone = TimeUtil.getTime("yyyy-MM-dd HH:mm", lineInfo.startTime)
                + " - " + TimeUtil.getTime("HH:mm", lineInfo.endTime);

        timeZoneView.setText(timeZone);

        startPlaceView.setOnClickListener(this::onStartPlaceClicked);
        endPlaceView.setOnClickListener(this::onEndPlaceClicked);

        initRemarkAndCount();

        // Tapping the text toggles the agreement mark; tapping the mark forwards to the text
        // through performClick, so both go through one toggle.
        agreeTextView.setOnClickListener(this::onAgreeBoxToggled);
        agreeCheckBox.setOnClickListener(this::onAgreeTextClicked);

        toAgreeView.setOnClickListener(this::onAgreeLinkClicked);
        toCancelView.setOnClickListener(this::onRefundLinkClicked);
        toPassengerView.setOnClickListener(this::onNotesLinkClicked);


        // Attached before the saved phone is filled in below, so the prefill also runs
        // updateSubmitState.
        phoneView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // Prefills the phone stored under passenger_phone, or an empty string when none is stored.
        phoneView.setText(XApp.getPreferences().getString("passenger_phone", ""));

        initSubmitButton();


        ticketPlusButton.setOnClickListener(this::onAddTicketClicked);
        ticketMinusButton.setOnClickListener(this::onRemoveTicketClicked);

        // The response only stores maxTicket; the buttons use it on the next plus tap or count
        // change.
        loadMaxTicket();
    }

    private void onStartPlaceClicked(View view) {
        Intent intent = new Intent(this, WeilanActivity.class);
        // Flag 0 comes from the start place view and flag 1 from the end place view; both pass the
        // full line data.
        intent.putExtra("flag", 0);
        intent.putExtra("data", lineInfo);
        startActivity(intent);
    }

    private void onEndPlaceClicked(View view) {
        Intent intent = new Intent(this, WeilanActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("data", lineInfo);
        startActivity(intent);
    }

    private void onAgreeBoxToggled(View view) {
        agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
        updateSubmitState();
    }

    private void onAgreeTextClicked(View view) {
        agreeTextView.performClick();
    }

    private void onAgreeLinkClicked(View view) {
        WebActivity.goWebActivity(this, R.string.passengerCreateCarpoolOrderService, "passengerCreateCarpoolOrderService");
    }

    private void onRefundLinkClicked(View view) {
        WebActivity.goWebActivity(this, R.string.passengerCarpoolRefund, "passengerCarpoolRefund");
    }

    private void onNotesLinkClicked(View view) {
        WebActivity.goWebActivity(this, R.string.passengerCreateCarpoolOrderNotes, "passengerCreateCarpoolOrderNotes");
    }

    private void onAddTicketClicked(View view) {
        // Example: with maxTicket 3 and ticketCount 3, the tap only shows a toast and the count
        // stays 3.
        if (maxTicket != null && ticketCount >= maxTicket) {
            ToastUtil.showMessage(this, "已经是最大购买数了");
            return;
        }
        ticketCount++;
        updateTicketButtons();
        // Writing the count into the view also fires its TextWatcher, which recomputes the fee and
        // the submit state.
        ticketCountView.setText(ticketCount + "");
    }

    private void onRemoveTicketClicked(View view) {
        // This button never takes the count below 1.
        if (ticketCount > 1) {
            ticketCount--;
        }
        updateTicketButtons();
        ticketCountView.setText(ticketCount + "");
    }

    private void initRemarkAndCount() {

        ticketCountView.setOnEditorActionListener(this::onEditorAction);


        ticketCountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the count text comes through here, whether typed or set by the
                // buttons.
                String text = s.toString();
                if (StringUtils.isBlank(text)) {
                    // An empty field counts as zero tickets, which gives a zero fee and a disabled
                    // create button.
                    ticketCount = 0;
                    updateBudget();
                } else {
                    // The typed value is used as is, and the button states are then updated
                    // against it.
                    ticketCount = Integer.parseInt(text);
                    updateTicketButtons();
                }
                updateBudget();
                updateSubmitState();
            }
        });

    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard drops focus and hides the keyboard; returning true marks the action
        // as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ticketCountView.clearFocus();
            PhoneUtil.hideKeyboard(this);
            return true;
        }
        return false;

    }

    private void updateBudget() {
        // Example: 2 tickets on a line priced 35 give a budgetFee of 70, shown as ¥70.00.
        budget.budgetFee = ticketCount * lineInfo.price;
        priceView.setText("¥" + new DecimalFormat("0.00").format(budget.budgetFee));
        lastOrderId = null;
    }

    private void updateTicketButtons() {
        // Minus is disabled at 1 or below; plus is disabled at or above maxTicket once that value
        // is known.
        if (ticketCount <= 1) {
            ticketMinusButton.setEnabled(false);
        } else {
            ticketMinusButton.setEnabled(true);
        }
        if (maxTicket != null && ticketCount >= maxTicket) {
            ticketPlusButton.setEnabled(false);
        } else {
            ticketPlusButton.setEnabled(true);
        }

    }


    public void updateSubmitState() {

        // All five must hold: both coordinates set, a non-blank phone, at least one ticket and the
        // agreement mark selected.
        if (startLatLng != null && endLatLng != null && StringUtils.isNotBlank(phoneView.getText().toString()) && ticketCount > 0 && agreeCheckBox.isSelected()) {
            createButton.setEnabled(true);
        } else {
            createButton.setEnabled(false);
        }
    }

    private void initSubmitButton() {
        createButton.setOnClickListener(this::submitOrder);
    }


    private void submitOrder(View view) {
        // The route is sent as a JSON list of two MapPositionModel entries: the start with type 1
        // and the end with type 3, both with sort 0.
        List<MapPositionModel> lineList = new ArrayList<>();

        MapPositionModel model_start = new MapPositionModel();

        model_start.setAddress(startAddress);
        model_start.setLatitude(startLatLng.latitude);
        model_start.setLongitude(startLatLng.longitude);
        model_start.setSort(0);
        model_start.setType(1);

        lineList.add(model_start);

        MapPositionModel model_end = new MapPositionModel();

        model_end.setAddress(endAddress);
        model_end.setLatitude(endLatLng.latitude);
        model_end.setLongitude(endLatLng.longitude);
        model_end.setSort(0);
        model_end.setType(3);

        lineList.add(model_end);

        // A company id of 0 stops the submit with a no-service-area message before any request is
        // made.
        long companyId = EmUtil.getCompanyId();
        if (companyId == 0) {
            ToastUtil.showMessage(this, "该地暂无服务区域");
            return;
        }

        // The phone must be exactly 11 characters long before the request is sent.
        if (phoneView.getText().length() != 11) {
            ToastUtil.showMessage(this, "请输入正确的手机号码");
            return;
        }

        // Sends the time slot, stations, ticket count, phone, company, route JSON and remark,
        // followed by the fixed role string passenger and two empty strings.
        Observable<Long> observable = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .createCarpoolOrder(
                        lineInfo.timeSlotId,
                        lineInfo.startId,
                        lineInfo.endId,
                        ticketCount,
                        phoneView.getText().toString(),
                        companyId,
                        new Gson().toJson(lineList),
                        remarkInput.getText().toString(),
                        "passenger",
                        "",
                        ""
                )
                .compose(new ResponseTransformer<>())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());

        // The subscription is registered with rxManager; ProgressSubscriber passes the returned
        // order id to onOrderCreated on success.
        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, true, this::onOrderCreated)));

    }

    private Long lastOrderId = null;


    private void onOrderCreated(Long orderId) {
        // The city count refresh is requested before the screen changes; finish removes this form
        // so Back does not return to it.
        RequestUtil.requestCityCount();
        Intent intent = new Intent(this, CreateInfoActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }


    public void loadMaxTicket() {
        // Asks the server for the maximum ticket count for this line and time slot, doing the
        // network work on the io scheduler and delivering the result on the main thread.
        Observable<Integer> observable = ApiClient.getInstance().createApi(AppConfig.HOST, PincheService.class)
                .qureyMaxTicket(
                        lineInfo.lineId,
                        lineInfo.timeSlotId
                )
                .compose(new ResponseTransformer<>())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io());

        rxManager.add(observable.subscribe(new ProgressSubscriber<>(this, true, true, this::onMaxTicketLoaded)));

    }


    private void onMaxTicketLoaded(Integer maxTicket) {
        this.maxTicket = maxTicket;
    }
}
