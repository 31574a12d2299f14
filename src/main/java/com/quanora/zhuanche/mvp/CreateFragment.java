/*
 * Drives the order-creation panel: a host binds a business and its vehicle models, the fragment
 * shows them in a swipeable pager, and it asks the bridge for a price whenever the selected model
 * changes. The host feeds results back through showBudget and setPassenger. Both may arrive before
 * the view exists, in which case the values are stored and only applied once the views are there.
 * The ordering buttons collect the chosen model, an optional booking time in seconds and the
 * passenger, then hand them to the bridge's createOrder. The bridge must be set before a business
 * with models is bound to a created view, because updatePrice calls it without a null check.
 */
package com.quanora.zhuanche.mvp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;

import com.evterel.common.CommonHelper;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PermissionUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MultiStateView;
import com.evterel.component.widget.TimeDialog;
import com.evterel.component.widget.TypeViewPager;
import com.evterel.component.widget.transformer.ScaleInTransformer;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.adapter.ZCAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.VehicleModel;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateFragment extends Fragment {

    /**
     * Also serves as the marker that onCreateView has run: bindBusiness and showBudget return
     * early while it is still null, keeping their values stored for later.
     */
    ImageButton locRefreshButton;

    TextView carTypeText;

    TextView orderTimeText;

    View timeLine;

    TextView hintText;

    TextView changePassengerText;

    ZCAdapter adapter;

    TextView couponText;

    TextView totalMoneyText;

    TypeViewPager carViewPager;

    Button createButton;

    Button orderEnsureButton;

    MultiStateView priceStateView;

    MultiStateView stateView;

    LinearLayout taxiLayout;
    LinearLayout zhuancheLayout;

    public ZcBusiness business;

    /**
     * Booking time in Unix seconds, where 0 means none was picked; the order handlers then
     * substitute the current time and reset this to 0 after each attempt.
     */
    long orderTime;
    /**
     * Contact picked by the user; while null, orders use the name and phone stored in preferences
     * under passenger_name and passenger_phone.
     */
    PhoneUtil.UserPhone passenger;
    /**
     * Latest price estimate from the host; null until showBudget is called, and onOrderEnsureClick
     * refuses to order without it.
     */
    BudgetBean budget;
    /**
     * Currently selected model, set to the first entry by bindBusiness and afterwards by paging or
     * by the adapter's image click.
     */
    VehicleModel vehicleModel;

    ActFragmentBridge bridge;

    /**
     * Maps the selected page index straight into business.businessVehicleModelVos, which holds
     * because the adapter was given a copy of that list in the same order.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            vehicleModel = business.businessVehicleModelVos.get(position);
            updatePrice();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The business is stored before any check, so onCreateView can replay this method with it
     * later. With a null business or no vehicle models it only shows a toast, and before the view
     * exists it stops right after storing.
     */
    public void bindBusiness(ZcBusiness business) {
        this.business = business;
        if (this.business == null || this.business.businessVehicleModelVos == null || this.business.businessVehicleModelVos.size() == 0) {
            ToastUtil.showMessage(getActivity(), "车型为空，无法继续");
            return;
        }
        if (locRefreshButton == null) {
            return;
        }
        // No gap between pages, and three pages on each side of the current one are kept alive.
        carViewPager.setPageMargin(0);
        carViewPager.setOffscreenPageLimit(3);
        // The adapter, image-click listener and scale transformer are created only on the first
        // bind; later binds reuse the adapter and just replace its model list.
        if (adapter == null) {
            adapter = new ZCAdapter(this);
            adapter.setImgSelectListener((model) -> {
                selectVehicle(model);
            });
            carViewPager.setAdapter(adapter);
            ScaleInTransformer scaleInTransformer = new ScaleInTransformer();
            carViewPager.setPageTransformer(true, scaleInTransformer);
        }
        // The adapter gets its own copy, so later changes to the business's list do not reach the
        // pager.
        List<VehicleModel> list = new ArrayList<>();
        list.addAll(business.businessVehicleModelVos);
        adapter.setVehicleModels(list);
        carViewPager.addOnPageChangeListener(pageChangeListener);
        carViewPager.setCurrentItem(0);
        // Selection is set to model 0 explicitly, because setCurrentItem(0) on a pager already at
        // page 0 does not fire onPageSelected.
        vehicleModel = business.businessVehicleModelVos.get(0);

        // A getIsTaxiNormal of 0 shows the zhuanche layout with a price query and an optional
        // booking row; any other value shows the taxi layout and skips the price query.
        if (business.getIsTaxiNormal() == 0) {
            zhuancheLayout.setVisibility(View.VISIBLE);
            taxiLayout.setVisibility(View.GONE);
            updatePrice();

            if (orderTimeText != null) {
                // The booking-time row and its divider appear only when getIsBook is 1.
                if (business.getIsBook() == 1) {
                    orderTimeText.setVisibility(View.VISIBLE);
                    timeLine.setVisibility(View.VISIBLE);
                } else {
                    orderTimeText.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                }
            }
        } else {
            zhuancheLayout.setVisibility(View.GONE);
            taxiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the adapter's image click; it queries the price again even when the same model
     * is clicked twice.
     */
    private void selectVehicle(VehicleModel vehicleModel) {
        this.vehicleModel = vehicleModel;
        updatePrice();
    }

    /**
     * Refreshes the model name and remark, puts the price view in status 10002, and asks the
     * bridge for a price; the answer returns through showBudget, which sets status 10001. Needs
     * vehicleModel, the bridge and the views to be non-null.
     */
    public void updatePrice() {
        carTypeText.setText(vehicleModel.modelName);
        hintText.setText(vehicleModel.vehicleRemark);
        priceStateView.setStatus(10002);
        bridge.queryPrice(vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId);
    }

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Inflates the layout, caches the views, wires the clicks, then replays bindBusiness with
     * whatever business was set earlier; if none was set, that call only shows the empty-model
     * toast.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_zhuanche_create, container, false);
        locRefreshButton = (ImageButton) view.findViewById(R.id.loc_refresh);
        orderEnsureButton = (Button) view.findViewById(R.id.order_ensure);
        couponText = (TextView) view.findViewById(R.id.coupon_txt);
        totalMoneyText = (TextView) view.findViewById(R.id.total_money);
        priceStateView = (MultiStateView) view.findViewById(R.id.price_state);
        stateView = (MultiStateView) view.findViewById(R.id.state_view);
        stateView.setVisibility(View.VISIBLE);
        carViewPager = (TypeViewPager) view.findViewById(R.id.vpCar);
        priceStateView = (MultiStateView) view.findViewById(R.id.price_state);
        hintText = (TextView) view.findViewById(R.id.hint_text);
        carTypeText = (TextView) view.findViewById(R.id.car_type);
        changePassengerText = (TextView) view.findViewById(R.id.change_passenger);
        orderTimeText = (TextView) view.findViewById(R.id.order_time);
        timeLine = view.findViewById(R.id.time_line);
        taxiLayout = (LinearLayout) view.findViewById(R.id.ll_taxi);
        zhuancheLayout = (LinearLayout) view.findViewById(R.id.ll_zhuanche);
        createButton = (Button) view.findViewById(R.id.create_btn);

        locRefreshButton.setOnClickListener(v -> onLocRefreshClick(v));
        totalMoneyText.setOnClickListener(v -> onFeeDetailClick(v));
        createButton.setOnClickListener(v -> onCreateOrderClick(v));
        orderEnsureButton.setOnClickListener(v -> onOrderEnsureClick(v));
        orderTimeText.setOnClickListener(v -> onOrderTimeClick(v));
        changePassengerText.setOnClickListener(v -> chosePassenger());
        couponText.setOnClickListener(v -> choseCounpon());
        view.findViewById(R.id.sec_center).setOnClickListener(v -> onSecCenterClick(v));

        bindBusiness(business);

        return view;
    }

    void onLocRefreshClick(View v) {
        if (bridge != null) {
            bridge.locRefresh();
        }
    }

    void onFeeDetailClick(View v) {
        if (budget == null || budget.feeDetail == null) {
            ToastUtil.showMessage(getContext(), "数据发生错误,请稍候再试");
        } else {
            Intent intent = new Intent(getContext(), FeeDetailActivity.class);
            intent.putExtra("data", budget.feeDetail);
            intent.putExtra("isFinish", false);
            startActivity(intent);
        }
    }

    /**
     * Order path that sends a null fee and no prepayment, and skips the budget and bridge checks
     * of onOrderEnsureClick, so vehicleModel, business and the bridge must already be set.
     */
    void onCreateOrderClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }

        // With no booking picked, the current time is used: a clock of 1,000,500 ms gives
        // orderTime 1000.
        if (orderTime == 0) {
            orderTime = System.currentTimeMillis() / 1000;
        }
        String passengerName = passenger == null ? XApp.getPreferences().getString("passenger_name", "") : passenger.name;
        String passengerPhone = passenger == null ? XApp.getPreferences().getString("passenger_phone", "") : passenger.phoneNo;
        bridge.createOrder(orderTime, null, false, vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId, passengerName, passengerPhone, business.getIsTaxiNormal());
        // Reset so the next order defaults to the time at that click, unless a new booking is
        // picked.
        orderTime = 0;
    }

    /**
     * Order path used with a price estimate: passes budget.budgetFee and budget.prepayment on to
     * createOrder. Without a bridge it does nothing after the login check.
     */
    void onOrderEnsureClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }

        if (bridge != null) {
            if (orderTime == 0) {
                orderTime = System.currentTimeMillis() / 1000;
            }

            // Each early return resets orderTime so the defaulted current time is not kept as if
            // it were a booking.
            if (budget == null) {
                ToastUtil.showMessage(getActivity(), "价格预估失败，无法进行下一步");
                orderTime = 0;
                return;
            }
            if (vehicleModel == null) {
                ToastUtil.showMessage(getActivity(), "车型为空，无法下单");
                orderTime = 0;
                return;
            }
            String passengerName = passenger == null ? XApp.getPreferences().getString("passenger_name", "") : passenger.name;
            String passengerPhone = passenger == null ? XApp.getPreferences().getString("passenger_phone", "") : passenger.phoneNo;
            bridge.createOrder(orderTime, budget.budgetFee, budget.prepayment, vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId, passengerName, passengerPhone, business.getIsTaxiNormal());
            orderTime = 0;
        }
    }

    /**
     * Opens the time picker. On confirm it shows the formatted choice and stores it in seconds,
     * which the next order click uses instead of the current time; cancelling keeps any earlier
     * choice.
     */
    void onOrderTimeClick(View v) {
        TimeDialog.Builder builder = new TimeDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String dayStr = builder.getDayStr();
                String hourStr = builder.getHourStr();
                String minuteStr = builder.getMinuteStr();
                orderTimeText.setText(TimeDialog.formatTime(dayStr, hourStr, minuteStr));
                orderTime = TimeDialog.getTimeMillis(dayStr, hourStr, minuteStr) / 1000;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Requires login, then opens the security-center dialog with the passenger id, the stored
     * password and token, the stored passenger phone and name, and the last known location's
     * address and coordinates.
     */
    void onSecCenterClick(View v) {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
            return;
        }
        String password = XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getPreferences().getString("sp_token", "");
        SecurityDialog securityDialog = new SecurityDialog(getActivity(), EmUtil.getPasId(), AppConfig.SECURITY_HOST, password, token, 0, null, XApp.getPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                AppConfig.SECURITY_APP_KEY, AppConfig.SECURITY_APP_SECRET, XApp.getPreferences().getString("passenger_name", ""), AppConfig.APP_KEY, AppConfig.APP_SECRET);
        securityDialog.show();
    }

    void chosePassenger() {
        pickContact();
    }

    /**
     * Guests are sent to login; logged-in users are passed to the bridge's coupon chooser.
     */
    void choseCounpon() {
        if (!EmUtil.getIsLogin()) {
            CommonHelper.toLogin(getContext());
        } else {
            bridge.choseCoupon();
        }
    }

    /**
     * Requests READ_CONTACTS with request code 1013 through the host, which must be an
     * RxBaseActivity or the cast throws. On grant, the parent fragment, not this one, is handed to
     * PhoneUtil.getContacts; on rationale, the permission is requested again directly from the
     * activity.
     */
    public void pickContact() {
        ((RxBaseActivity) getActivity()).requestPermission(new PermissionUtil.PermissionCallBack() {
            @Override
            public void onGranted(int requestCode) {
                PhoneUtil.getContacts(getParentFragment(), requestCode);
            }

            @Override
            public void onDenied(int requestCode) {
                ToastUtil.showMessage(getActivity(), "未能获得权限");
            }

            @Override
            public void showRationale(String[] permission, int requestCode) {
                ActivityCompat.requestPermissions(getActivity(), permission, requestCode);
            }
        }, 1013, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Stores the contact even before the view exists. The label changes only when the views are
     * ready and the contact is non-null, so a null keeps the previous name shown while orders fall
     * back to the stored values.
     */
    public void setPassenger(PhoneUtil.UserPhone passenger) {
        this.passenger = passenger;
        if (changePassengerText == null) {
            return;
        }
        if (passenger != null) {
            changePassengerText.setText(passenger.name);
        }
    }

    /**
     * Stores the estimate; once the views exist it switches the price view to status 10001 and
     * refreshes the total and coupon text, so the budget must then be non-null.
     */
    public void showBudget(BudgetBean budget) {
        this.budget = budget;
        if (locRefreshButton == null) {
            return;
        }
        priceStateView.setStatus(10001);
        showTotalFee(budget.budgetFee);
        updateCouponText();
    }

    /**
     * A guest sees a clickable login prompt. A logged-in user sees the coupon fee when couponId is
     * non-zero, and otherwise a no-coupon message.
     */
    private void updateCouponText() {
        if (budget == null) {
            return;
        }
        if (!EmUtil.getIsLogin()) {
            couponText.setClickable(true);
            couponText.setText("登录后查看优惠券");
            couponText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            if (budget.couponId != 0) {
                couponText.setText(df.format(budget.couponFee));
                couponText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorYellow));
            } else {
                couponText.setText("暂无优惠券可用");
                couponText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSub));
            }
        }
    }

    /**
     * Formats to two decimals and colours from index 2 up to, but not including, the last
     * character. For example, 12.5 becomes "12.50" and the span covers ".5"; "0.00" always yields
     * at least four characters, so the span end never falls before its start.
     */
    private void showTotalFee(double totalFee) {
        DecimalFormat df = new DecimalFormat("0.00");
        SpannableString ss = new SpannableString(df.format(totalFee));
        ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorYellow));
        ss.setSpan(fcs, 2, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        totalMoneyText.setText(ss);
    }
}
