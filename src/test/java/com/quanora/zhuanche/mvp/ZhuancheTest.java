/*
 * Drives special-car booking and trips under Robolectric against the in-process backend, from both
 * HomeMapActivity's special tab and ZhuancheActivity. setUp stores a last fix and a company.
 * toCreateStep walks the place step through to the create step, and the tests then either press
 * order_ensure or open the screen from an order JSON. driver moves the order on through the admin
 * path. special finds the ZhuancheFragment among the host's fragments, and step reads its current
 * child, which is how each waitFor follows the trip. Controllers from start are registered with
 * the Started rule; those from open are either handed to started.add or paused, stopped and
 * destroyed by the caller.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.brarotia.hf.securitycenter.activity.CallPoliceActivity;

import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.FeedBackActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.activity.LoginActivity;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.activity.MyOrderListActivity;
import com.evterel.personal.activity.SelectCouponActivity;
import com.evterel.testing.Started;
import com.quanora.zhuanche.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.postStatus;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The special car: booked from the home screen's special tab or its own screen (pickup by the map
 * centre, end by the place screen, the estimate, the order), then followed as the driver moves it
 * on (the backend's admin path) to payment and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhuancheTest {

    @Rule
    public final Started started = new Started();
    /**
     * The backend's live state, refetched in setUp; tests compare it with what the screens sent.
     */
    private State state;

    @Before
    public void setUp() {
        state = backend().state;
        // the device's last fix: 天鹅湖, Hefei, in the area of company 1
        XApp.getEditor().putString(EmUtil.SP_LAST_LOC, "{\"latitude\":31.82,\"longitude\":117.223,\"address\":\"天鹅湖路\","
                + "\"city\":\"合肥市\",\"cityCode\":\"0551\",\"adCode\":\"340104\",\"accuracy\":10}")
                .putString("SP_COMPANY_INFO", "{\"id\":1,\"area\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}").apply();
    }

    /**
     * Builds and sets up the activity, then registers the controller with the rule through
     * started.add, whose result is returned.
     */
    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return started.add(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Searches the fragments rather than one container, because the special fragment sits inside
     * HomeMapActivity as well as ZhuancheActivity. Returns null when none is attached.
     */
    private static ZhuancheFragment special(Activity activity) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZhuancheFragment) return (ZhuancheFragment) fragment;
        }
        return null;
    }

    /**
     * Null-safe, so waitFor conditions can be polled before the fragment exists; instanceof on
     * null is simply false.
     */
    private static Fragment step(Activity activity) {
        ZhuancheFragment special = special(activity);
        return special == null ? null : special.currentFragment;
    }

    /** The driver's side: the backend's admin path moves the order on. */
    private static void driver(long orderId, int status) {
        String reply = postStatus("admin/order/" + orderId + "/status", status);
        // A reply starting with code 1 counts as accepted; the full reply is the failure message.
        assertTrue(reply, reply.startsWith("{\"code\":1,"));
    }

    /**
     * Up to the create step: the pickup where the map centres on the passenger, the end typed on
     * the place screen the special car opens, and its first place taken.
     */
    private void toCreateStep(Activity host, String end) {
        waitFor(() -> step(host) instanceof PlaceFragment);
        TextView startText = step(host).getView().findViewById(R.id.start_place);
        // The refresh button centres the map on the passenger, and that centre becomes the pickup.
        step(host).getView().findViewById(R.id.refresh_btn).performClick();
        // The wait covers both the pickup text and a selected business before the end is chosen.
        waitFor(() -> startText.getText().length() > 0
                && ((PlaceFragment) step(host)).getSelectedBusiness() != null);

        step(host).getView().findViewById(R.id.end_place).performClick();
        // The click only records the intent, which the test checks and then starts by hand.
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), request.getComponent().getClassName());
        // The place screen is asked for type 2.
        assertEquals(2, request.getIntExtra("type", 0));
        PlaceActivity place = start(PlaceActivity.class, request).get();
        ((EditText) place.findViewById(R.id.place_search)).setText(end);
        RecyclerView list = place.findViewById(R.id.place_recycler);
        // Search results arrive asynchronously, so the first row must be bound before it is
        // clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returning the chosen place to the host is what moves it on to the create step.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        waitFor(() -> step(host) instanceof CreateFragment);
    }

    /** The estimate shown on the create step, once the route and the budget are in. */
    private static String estimate(Activity host) {
        // Waits until the total is filled in and returns it exactly as shown, so callers can
        // compare it with the stored order's money.
        TextView total = step(host).getView().findViewById(R.id.total_money);
        waitFor(() -> total.getText().length() > 0);
        return total.getText().toString();
    }

    private State.Order lastOrder() {
        return state.orders.get(state.orders.size() - 1);
    }

    private String newPhone(String prefix) {
        // The passenger count makes each number unique: prefix 1397000 with 4 passengers stored
        // gives 13970001004.
        return prefix + (1000 + state.passengers.size());
    }

    @Test
    public void bookingFromTheHomeScreensSpecialTabReachesTheWaitingStep() {
        State.Passenger passenger = loggedIn(newPhone("1397000"));
        HomeMapActivity home = start(HomeMapActivity.class, new Intent()).get();
        toCreateStep(home, "逍遥津公园");
        // the pickup is the place the map centres on; the free cars near it are counted on the pin
        assertEquals("天鹅湖", ((TextView) special(home).placeFragment.getView().findViewById(R.id.start_place)).getText().toString());
        assertTrue(backend().served("api/v1/public/app/driver/near") > 0);

        estimate(home);
        TextView coupon = step(home).getView().findViewById(R.id.coupon_txt);
        // Before any pick, the coupon shown is the 5.00 the backend applies by itself.
        assertEquals("5.00", coupon.getText().toString());

        // a wallet coupon the passenger picks prices the estimate and the order in the backend's stead
        State.Coupon picked = state.grantCoupon(passenger.id, 1);
        coupon.performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        SelectCouponActivity picker = start(SelectCouponActivity.class, pick).get();
        RecyclerView coupons = picker.recyclerView.getRecyclerView();
        waitFor(() -> coupons.getChildCount() == 1);
        coupons.getChildAt(0).performClick();
        // The picker's result goes back to the home screen, which reprices with the picked coupon.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The coupon text switches to 10.00 once the pick has been applied; only then is the total
        // read again.
        waitFor(() -> "10.00".equals(coupon.getText().toString()));
        String total = estimate(home);

        int orders = state.orders.size();
        step(home).getView().findViewById(R.id.order_ensure).performClick();
        waitFor(() -> step(home) instanceof SendIngFragment);
        State.Order order = lastOrder();
        assertEquals(orders + 1, state.orders.size());
        assertEquals(passenger.id, order.passengerId);
        assertEquals("special", order.serviceType);
        // The stored money, formatted to two places, must equal the estimate shown, so the picked
        // coupon priced both.
        assertEquals(total, String.format("%.2f", order.money));
        assertEquals(picked.id, state.zhuanche.orders.get(state.zhuanche.orders.size() - 1).couponId);
        // Creating the order uses the picked coupon up.
        assertTrue(picked.used);
        assertEquals("逍遥津公园", state.zhuanche.orders.get(state.zhuanche.orders.size() - 1).orderAddressVos.get(1).get("address"));

        // My orders lists it from where to where
        MyOrderListActivity list = start(MyOrderListActivity.class, new Intent()).get();
        RecyclerView rows = ((SwipeRecyclerView) list.findViewById(com.evterel.personal.R.id.recyclerView)).getRecyclerView();
        // The list is awaited at two rows, and its second row is the one checked.
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(text(rows.getChildAt(1)).contains("天鹅湖\n逍遥津公园\n"));
    }

    @Test
    public void aTripFollowedToPaidAndRated() {
        loggedIn(newPhone("1397100"));
        // The title extra is what the screen shows for its own entry.
        ZhuancheActivity screen = start(ZhuancheActivity.class, new Intent().putExtra("title", "专车")).get();
        toCreateStep(screen, "逍遥津公园");
        estimate(screen);
        step(screen).getView().findViewById(R.id.order_ensure).performClick();
        waitFor(() -> step(screen) instanceof SendIngFragment);
        State.Order order = lastOrder();

        driver(order.id, 10);
        waitFor(() -> step(screen) instanceof RunningFragment);
        // the free car nearest to the pickup takes it
        assertTrue(text(step(screen).getView()).startsWith("李师傅\n4.7\n皖A·Z2022\n黑色·别克GL8\n天鹅湖\n逍遥津公园\n"));
        // Status 25 keeps the running step, so the wait is on the current order's status and not
        // on the step class.
        driver(order.id, 25);
        waitFor(() -> special(screen).getCurrentOrder().status == 25);
        driver(order.id, 30);
        // Status 30 moves the screen to the finish step, where payment starts.
        waitFor(() -> step(screen) instanceof FinishFragment);

        // paid from the wallet
        double before = state.balance(order.passengerId);
        step(screen).getView().findViewById(R.id.pay_tv).performClick();
        // The wallet option sits in the pay dialog held by the special fragment.
        special(screen).payDialog.findViewById(R.id.yue_pay_tv).performClick();
        waitFor(() -> order.paid);
        // The balance falls by exactly the order's money; 0.001 absorbs double rounding.
        assertEquals(before - order.money, state.balance(order.passengerId), 0.001);

        // the first paid trip earns a reward, shown before the rating
        driver(order.id, 35);
        // Status 35 brings up the reward dialog before any rating.
        waitFor(() -> latestDialog() instanceof RewardDialog && latestDialog().isShowing());
        assertTrue(text(latestDialog()).contains("完成首单,获得奖励"));
        // Closing the reward dialog is what lets the screen finish and start rating.
        latestDialog().findViewById(com.evterel.common.R.id.dialog_iv).performClick();
        waitFor(screen::isFinishing);
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(order.id, rate.getLongExtra("orderId", 0));
        assertEquals("李师傅", rate.getStringExtra("driverName"));
        EvaActivity eva = start(EvaActivity.class, rate).get();
        RecyclerView tags = eva.findViewById(com.evterel.common.R.id.eva_recycler);
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evterel.common.R.id.eva_checkbox).performClick();
        eva.findViewById(com.evterel.common.R.id.eva_btn).performClick();
        waitFor(eva::isFinishing);
        // Submitting the rating moves the order to status 40.
        assertEquals(40, order.status);
    }

    /** The driver's marker on the home screen's map, with the time to arrival above it. */
    private static boolean driverShown(Activity home) {
        // Any marker whose title starts with 预计 counts as the driver's; markers without a title
        // are skipped.
        for (com.amap.api.maps.model.Marker marker : special(home).aMap.getMapScreenMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().startsWith("预计")) return true;
        }
        return false;
    }

    @Test
    public void anAcceptedOrderCancelledByTheDriverLeavesTheNextDriverShown() {
        loggedIn(newPhone("1397600"));
        HomeMapActivity home = start(HomeMapActivity.class, new Intent()).get();
        // Two rounds: the first booking is accepted and then cancelled by the driver, and the
        // second must still show its own driver after the first was cleared.
        for (int booking = 0; booking < 2; booking++) {
            toCreateStep(home, "逍遥津公园");
            estimate(home);
            step(home).getView().findViewById(R.id.order_ensure).performClick();
            waitFor(() -> step(home) instanceof SendIngFragment);
            long orderId = lastOrder().id;
            driver(orderId, 10);
            waitFor(() -> step(home) instanceof RunningFragment && driverShown(home));
            // The second round ends once its driver is shown.
            if (booking == 1) return;
            // Status 45 after acceptance brings up the cancelled dialog.
            driver(orderId, 45);
            waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                    && text(latestDialog()).contains("当前订单已取消"));
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the dialog must return to the place step with the first driver's marker
            // gone.
            waitFor(() -> step(home) instanceof PlaceFragment && !driverShown(home));
        }
    }

    @Test
    public void theBookingTimeOfferedFromMinute50OnIsStillToCome() {
        // the device's clock reads minute 55 of an hour
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The shift moves the clock forward to minute 55. At minute 20 it is (55 − 20 + 60) % 60 =
        // 35 minutes; at minute 55 it is 0.
        int shift = (55 - Calendar.getInstance(zone).get(Calendar.MINUTE) + 60) % 60;
        // A fixed-offset zone that many minutes ahead makes local time read minute 55 without
        // touching the system clock; the real offset is taken at now.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now) + shift * 60_000, "minute 55"));
        try {
            loggedIn(newPhone("1397700"));
            ZhuancheActivity screen = start(ZhuancheActivity.class, new Intent()).get();
            toCreateStep(screen, "逍遥津公园");
            estimate(screen);
            step(screen).getView().findViewById(R.id.order_time).performClick();
            ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> !latestDialog().isShowing());
            step(screen).getView().findViewById(R.id.order_ensure).performClick();
            waitFor(() -> step(screen) instanceof SendIngFragment);
            // bookTime is in seconds and now in milliseconds, hence the × 1000; the booking must
            // lie after the real current time.
            assertTrue(state.zhuanche.orders.get(state.zhuanche.orders.size() - 1).bookTime * 1000 > now);
        } finally {
            // Restored in finally, so later tests run in the real zone even after a failure.
            TimeZone.setDefault(zone);
        }
    }

    /** A special-car order of the logged-in passenger from 天鹅湖 to 逍遥津公园, made as the app makes one. */
    private long order() {
        // Type 1 with 天鹅湖 is the pickup and type 3 with 逍遥津公园 the end, in sort order.
        String route = "[{\"latitude\":31.82,\"longitude\":117.223,\"address\":\"天鹅湖\",\"sort\":0,\"type\":1},"
                + "{\"latitude\":31.8697,\"longitude\":117.2934,\"address\":\"逍遥津公园\",\"sort\":1,\"type\":3}]";
        long[] id = {0};
        // Same arguments as FeeDetailTest, except that the passenger id and phone are the
        // logged-in passenger's.
        new ZhuancheModel(XApp.getInstance()).createOrder(System.currentTimeMillis() / 1000, 20.5, 11, 1, 0, 0,
                101, EmUtil.getPasId(), "乘客", route, XApp.getPreferences().getString("passenger_phone", ""), false, 15, 6.2, 0)
                .subscribe(orderId -> id[0] = orderId);
        waitFor(() -> id[0] != 0);
        return id[0];
    }

    /** The special car's screen opened from the order list, which hands on the order as it lists it. */
    private ActivityController<ZhuancheActivity> open(long orderId, int status) {
        // The JSON carries the id, the status the list had and the service type; the caller
        // decides whether to register or tear down the controller.
        return Robolectric.buildActivity(ZhuancheActivity.class, new Intent().putExtra("zhuancheOrder",
                "{\"id\":" + orderId + ",\"status\":" + status + ",\"serviceType\":\"special\"}")).setup();
    }

    private static String title(Activity screen) {
        // The toolbar's first text line is its title.
        return text(screen.findViewById(R.id.cus_toolbar)).split("\n")[0];
    }

    /** The step and title an order opened from the list shows once its state is read back. */
    private void assertStep(long orderId, int status, Class<?> step, String title) {
        ActivityController<ZhuancheActivity> screen = open(orderId, status);
        // The step and the title are awaited together, since the title can change after the step
        // appears.
        waitFor(() -> step.isInstance(step(screen.get()))
                && title.equals(title(screen.get())));
        // Torn down before the next check, so only one screen for the order stays alive.
        screen.pause().stop().destroy();
    }

    @Test
    public void theOrderStatusChoosesTheStep() {
        loggedIn(newPhone("1397200"));
        long orderId = order();
        assertStep(orderId, 1, SendIngFragment.class, "等待接单");
        // the waiting step counts the time since the booking
        ActivityController<ZhuancheActivity> waiting = started.add(open(orderId, 1));
        waitFor(() -> step(waiting.get()) instanceof SendIngFragment
                && text(step(waiting.get()).getView().findViewById(R.id.text_time)).length() > 0);
        driver(orderId, 10);
        // Status 10 opens the running step titled 等待中, 25 the running step titled 行程中, and 30 the
        // finish step titled 行程结束.
        assertStep(orderId, 10, RunningFragment.class, "等待中");
        driver(orderId, 25);
        assertStep(orderId, 25, RunningFragment.class, "行程中");
        driver(orderId, 30);
        assertStep(orderId, 30, FinishFragment.class, "行程结束");
    }

    @Test
    public void feedbackFromARunningTripsMoreMenu() {
        loggedIn(newPhone("1397800"));
        long orderId = order();
        driver(orderId, 10);
        driver(orderId, 25);
        ActivityController<ZhuancheActivity> screen = open(orderId, 25);
        started.add(screen);
        waitFor(() -> step(screen.get()) instanceof RunningFragment && "行程中".equals(title(screen.get())));
        step(screen.get()).getView().findViewById(R.id.more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the more menu is the feedback entry.
        assertEquals("意见反馈", menu.getMenu().getItem(1).getTitle().toString());
        // The menu item is triggered directly, without going through a click on the popup.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(1).getItemId(), 0);

        FeedBackActivity feedback = start(FeedBackActivity.class, shadowOf(screen.get()).getNextStartedActivity()).get();
        ((EditText) feedback.findViewById(R.id.feedBackEt)).setText("司机绕路了");
        // The counter shows the five characters typed against a limit of 200.
        assertEquals("5/200", text(feedback.findViewById(R.id.feedBackTvLength)).trim());
        feedback.findViewById(R.id.feedBackBt).performClick();
        waitFor(feedback::isFinishing);
        // A toast confirms the feedback, and the backend stores it under this order's id.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        State.Feedback sent = state.feedbacks.get(state.feedbacks.size() - 1);
        assertEquals(orderId, sent.orderId);
        assertEquals("司机绕路了", sent.content);
    }

    @Test
    public void thePoliceCallOfARunningTripReportsItsOrder() {
        loggedIn(newPhone("1397900"));
        long listed = order();
        // the backend numbers its orders past 32 bits
        long orderId = listed + (1L << 32);
        state.order(listed).id = orderId;
        // The order list and the special-car orders are both renumbered, so the admin path and the
        // screen find the order by its new id.
        for (State.ZcOrder order : state.zhuanche.orders) if (order.id == listed) order.id = orderId;
        driver(orderId, 10);
        driver(orderId, 25);
        ActivityController<ZhuancheActivity> screen = started.add(open(orderId, 25));
        waitFor(() -> step(screen.get()) instanceof RunningFragment && "行程中".equals(title(screen.get())));
        step(screen.get()).getView().findViewById(R.id.call_police).performClick();
        CallPoliceActivity police = start(CallPoliceActivity.class, shadowOf(screen.get()).getNextStartedActivity()).get();
        police.findViewById(cn.brarotia.hf.securitycenter.R.id.sec_police_call).performClick();
        // Pressing the call button sends the report; the toast confirms it reached the platform.
        waitFor(() -> "报警信息已发送至平台".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orderId, state.policeReports.get(state.policeReports.size() - 1).orderId);
        driver(orderId, 45);
    }

    @Test
    public void aCancelledOrdersDialogIsShownOnce() {
        loggedIn(newPhone("1397300"));
        long orderId = order();
        driver(orderId, 45);
        ActivityController<ZhuancheActivity> told = open(orderId, 45);
        // A cancelled order opened from the list shows the cancelled dialog first.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(text(latestDialog()).contains("当前订单已取消"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> told.get().isFinishing());
        told.pause().stop().destroy();

        // The second open must finish without a new dialog; latestDialog is still the one
        // dismissed above.
        ActivityController<ZhuancheActivity> again = open(orderId, 45);
        waitFor(() -> again.get().isFinishing());
        assertFalse(latestDialog().isShowing());
        again.pause().stop().destroy();
    }

    @Test
    public void aRunningOrderIsOfferedOnANewStartAndResumed() {
        loggedIn(newPhone("1397400"));
        long orderId = order();
        ZhuancheActivity screen = start(ZhuancheActivity.class, new Intent()).get();
        // Starting the screen with an unfinished order on record offers to continue it.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(text(latestDialog()).contains("您还有订单未完成，是否继续行程?"));
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> step(screen) instanceof SendIngFragment);
        // Accepting resumes that very order on the waiting step.
        assertEquals(orderId, special(screen).getCurrentOrder().orderId);
    }

    @Test
    public void aCityWithoutTheBusinessSaysSo() {
        loggedIn(newPhone("1397500"));
        // Company 2 has a different adCode from the stored fix's 340104; in this case the screen
        // shows a toast and no tabs.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":2,\"area\":\"金安区\",\"adCode\":\"341502\",\"cityCode\":\"0564\"}").apply();
        ZhuancheActivity screen = start(ZhuancheActivity.class, new Intent()).get();
        waitFor(() -> "当前城市暂未开通业务".equals(ShadowToast.getTextOfLatestToast()));
        // No business tabs are offered.
        assertEquals(0, ((PlaceFragment) step(screen)).tabLayout.getTabCount());
    }

    @Test
    public void creatingWhileLoggedOutGoesToLogin() {
        // No loggedIn call here, so the screen starts without a login.
        ZhuancheActivity screen = start(ZhuancheActivity.class, new Intent()).get();
        toCreateStep(screen, "逍遥津公园");
        estimate(screen);
        // Counted before the click, so it can be checked that no create was sent.
        int creates = backend().served("api/v1/taxi_online/order/create");
        step(screen).getView().findViewById(R.id.order_ensure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> true);
        assertEquals(creates, backend().served("api/v1/taxi_online/order/create"));
        // The screen stays on the create step.
        assertTrue(step(screen) instanceof CreateFragment);
    }
}
