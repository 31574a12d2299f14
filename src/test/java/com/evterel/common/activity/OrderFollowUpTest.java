/*
 * Exercises the screens that follow an order: cancelling, rating the driver, paying through a
 * PayBaseActivity subclass, the success countdown that routes to each business's order screen, and
 * refund details. Before each test a fresh passenger is logged in, and orders are created directly
 * in the shared backend State. Each test then asserts on both the UI (toasts, rows, started
 * intents, result codes) and on that State's order, balance, rating and fund-flow records.
 * Activities are started through the Started rule, and cross-module screens are reached through
 * ARouter routes registered on the fly.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.R;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.widget.RatingBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.testing.Started;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What follows an order in every business: cancel, rate, pay, the done countdown and refund
 * details, against the backend stand-in (feedback, from a running trip's menu, is in ZhuancheTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowUpTest {

    /**
     * Starts activities for the tests; the activities it starts are what the tests drive and
     * inspect.
     */
    @Rule
    public final Started started = new Started();
    /**
     * The backend's live state; orders, balances and ratings are read straight from it after the
     * screens act.
     */
    private State state;
    private State.Passenger passenger;

    @Before
    public void setUp() {
        state = backend().state;
        // Builds a distinct 11-digit phone per passenger from the account count: with 3 passengers
        // it is "1390000" + 1003 = "13900001003", and it stays 11 digits while the count is under
        // 9000.
        passenger = loggedIn("1390000" + (1000 + state.passengers.size()));
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Adapters fill their rows asynchronously, so this waits until the row at the position is
        // bound before returning it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void routeToPlainActivity(String path) {
        // Maps the path to a plain Activity so a navigation into another module yields a readable
        // intent; the group is the first path segment, e.g. "/pinche/PincheActivity".split("/")
        // gives ["", "pinche", "PincheActivity"], so "pinche".
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path, RouteMeta.build(
                RouteType.ACTIVITY, Activity.class, path, path.split("/")[1], null, -1, Integer.MIN_VALUE)));
    }

    private static Intent nextStarted() {
        // ARouter navigations are read from the application's shadow rather than from an
        // activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cancelWithAReasonCancelsAtTheBackendAndShowsTheDoneScreen() {
        // A special-car order for 30 belonging to the logged-in passenger; the cancel screen loads
        // it by id.
        State.Order order = state.addOrder(passenger.id, "special", 30);
        CancelActivity activity = started.start(CancelActivity.class, new Intent()
                .putExtra("orderId", order.id).putExtra("orderType", "special"));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl()
                .endsWith("h5/#/protocol?articleName=passengerCancelSpecialOrder&appKey=passenger"));

        RecyclerView reasons = activity.findViewById(R.id.eva_recycler);
        // Position 1 is the second reason; tapping its checkbox is what the apply button later
        // sends as the reason.
        TextView second = row(reasons, 1).itemView.findViewById(R.id.eva_checkbox);
        assertEquals("等待时间太长", second.getText().toString());
        second.performClick();
        activity.findViewById(R.id.cancel_apply).performClick();
        waitFor(activity::isFinishing);

        assertTrue(order.cancelled);
        assertEquals("等待时间太长", order.cancelReason);
        // A successful cancel leaves the backend order cancelled with the chosen reason and status
        // 45.
        assertEquals(45, order.status);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cancelled id is stored as a JSON array of strings under "cancel_ids".
        assertEquals("[\"" + order.id + "\"]", XApp.getPreferences().getString("cancel_ids", ""));
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperationSucActivity.class.getName(), done.getComponent().getClassName());
        // Type 3 opens the success screen in its cancel form; type 1, in the tests below, gives
        // the payment form.
        assertEquals(3, done.getIntExtra("type", -1));

        OperationSucActivity suc = started.start(OperationSucActivity.class, done);
        assertEquals("取消成功", text(suc.findViewById(R.id.hint_1)).trim());
        suc.findViewById(R.id.direct_jump_btn).performClick();
        assertTrue(suc.isFinishing());
    }

    @Test
    public void cancelWithoutReasonIsRefusedAndCitylineHidesTheTextBox() {
        State.Order order = state.addOrder(passenger.id, "cityline", 50);
        CancelActivity activity = started.start(CancelActivity.class, new Intent()
                .putExtra("orderId", order.id).putExtra("orderType", "cityline"));
        // Only the preset reasons are offered for a cityline order; with none chosen, applying is
        // refused with a toast and the order stays uncancelled.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_reason).getVisibility());
        activity.findViewById(R.id.cancel_apply).performClick();
        assertEquals("请选择或输入取消缘由", ShadowToast.getTextOfLatestToast());
        assertFalse(order.cancelled);
    }

    @Test
    public void rateTheDriver() {
        State.Order order = state.addOrder(passenger.id, "taxi", 25);
        // The driver id is set on the order so the saved rating can be checked to carry it.
        order.driverId = 7;
        EvaActivity activity = started.start(EvaActivity.class, new Intent().putExtra("orderId", order.id)
                .putExtra("driverName", "张师傅").putExtra("driverPhoto", "driver/7.png"));
        assertEquals("张师傅", text(activity.findViewById(R.id.driver_name)).trim());
        RecyclerView tags = activity.findViewById(R.id.eva_recycler);
        TextView first = row(tags, 0).itemView.findViewById(R.id.eva_checkbox);
        assertEquals("服务热情", first.getText().toString());

        RatingBar stars = activity.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // A touch lifted at half the bar's width reads as three stars, which changes the hint text
        // and reloads the tag list for that mark.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.5f, 5, 0));
        assertEquals(3f, stars.getStarMark(), 0);
        assertEquals("一般", text(activity.findViewById(R.id.hint_text)).trim());
        waitFor(() -> "服务一般".equals(((TextView) row(tags, 0).itemView.findViewById(R.id.eva_checkbox)).getText().toString()));

        activity.findViewById(R.id.eva_btn).performClick();
        // A star mark alone is not enough; submitting without a tag is refused with a toast.
        assertEquals("请选择评价内容", ShadowToast.getTextOfLatestToast());

        // The third tag of the three-star list is chosen; its text is what the rating's content
        // must hold.
        row(tags, 2).itemView.findViewById(R.id.eva_checkbox).performClick();
        ((EditText) activity.findViewById(R.id.evaluateEt)).setText("师傅开得稳");
        activity.findViewById(R.id.eva_btn).performClick();
        waitFor(activity::isFinishing);

        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        State.Rating rating = state.ratings.get(state.ratings.size() - 1);
        assertEquals(order.id, rating.orderId);
        assertEquals(3, rating.mark, 0);
        // Content holds the chosen tag, remark the typed text, and the order moves to status 40.
        assertEquals("接驾较慢", rating.content);
        assertEquals("师傅开得稳", rating.remark);
        assertEquals(7, rating.driverId);
        assertEquals(40, order.status);
    }

    /** A business's pay screen: PayBaseActivity under it, the hooks noted. */
    public static class PayScreen extends PayBaseActivity {
        /**
         * Records each pay hook call in order, so a test can wait for the first outcome and check
         * whether it was success or failure.
         */
        final List<String> results = new ArrayList<>();

        @Override
        public int getLayoutId() {
            // A platform layout is enough, since the tests only use the dialog opened by
            // showPayDialog.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initViews(Bundle savedInstanceState) {
            super.initViews(savedInstanceState);
        }

        @Override
        protected void onPaySuccess(long orderId) {
            results.add("paid " + orderId);
        }

        @Override
        protected void onPayFailed(long orderId) {
            results.add("failed " + orderId);
        }
    }

    private PayScreen payDialog(State.Order order) {
        // Started with an empty intent; the order id and amount reach the screen only through
        // showPayDialog.
        PayScreen screen = started.start(PayScreen.class, new Intent());
        screen.showPayDialog(order.id, order.money);
        return screen;
    }

    @Test
    public void payByBalanceTakesTheMoneyFromTheWallet() {
        State.Order order = state.addOrder(passenger.id, "carpool", 30.5);
        PayScreen screen = payDialog(order);
        // The dialog shows the amount with two decimals, so 30.5 appears as 30.50.
        assertTrue(text(screen.payDialog).contains("¥30.50"));
        screen.payDialog.findViewById(R.id.yue_pay_tv).performClick();
        waitFor(() -> !screen.results.isEmpty());

        assertEquals("paid " + order.id, screen.results.get(0));
        assertTrue(order.paid);
        assertEquals(5, order.status);
        // The passenger starts with 100, so paying 30.5 leaves 100 - 30.5 = 69.5, and the fund
        // flow records the payment as a negative cost of -30.5.
        assertEquals(69.5, state.balance(passenger.id), 0.001);
        State.FundFlow flow = state.fundFlows.get(state.fundFlows.size() - 1);
        assertEquals("PAY_PASSENGER_BALANCE", flow.type);
        assertEquals(-30.5, flow.cost, 0.001);
    }

    @Test
    public void balanceTooSmallShowsTheBackendsError() {
        // 150 exceeds the starting balance of 100, so the balance payment fails and the backend's
        // error text, with the balance, is shown as a toast.
        State.Order order = state.addOrder(passenger.id, "cityline", 150);
        PayScreen screen = payDialog(order);
        screen.payDialog.findViewById(R.id.yue_pay_tv).performClick();
        waitFor(() -> !screen.results.isEmpty());

        assertEquals("failed " + order.id, screen.results.get(0));
        assertEquals("余额不足,当前余额100.00元", ShadowToast.getTextOfLatestToast());
        assertFalse(order.paid);
        assertEquals(100, state.balance(passenger.id), 0);
    }

    @Test
    public void weChatAndAlipayLeaveTheOrderUnpaid() {
        State.Order order = state.addOrder(passenger.id, "custom", 20);
        PayScreen screen = payDialog(order);
        screen.payDialog.findViewById(R.id.wechat_pay_tv).performClick();
        // The WeChat channel only shows a toast and calls neither hook, so the first recorded
        // result below comes from the Alipay attempt.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        screen.payDialog.findViewById(R.id.alipay_pay_tv).performClick();
        waitFor(() -> !screen.results.isEmpty());
        assertEquals("failed " + order.id, screen.results.get(0));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(order.paid);
        // Neither channel touches the order or the wallet: it stays unpaid and the balance stays
        // at 100.
        assertEquals(100, state.balance(passenger.id), 0);
    }

    @Test
    public void payTypesTurnedOffHideTheirChannels() {
        // Turning both flags off before the dialog opens hides those two channels; the balance
        // channel does not depend on them.
        XApp.getEditor().putBoolean("SP_PAY_WX", false).putBoolean("SP_PAY_ZFB", false).apply();
        Dialog dialog = payDialog(state.addOrder(passenger.id, "carpool", 10)).payDialog;
        assertEquals(View.GONE, dialog.findViewById(R.id.wechat_pay_tv).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.alipay_pay_tv).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yue_pay_tv).getVisibility());
    }

    @Test
    public void paidCountdownRunsOutIntoTheCarpoolOrder() {
        // Registered before the screen starts, so the countdown's navigation to the carpool order
        // produces an intent instead of failing.
        routeToPlainActivity("/pinche/PincheActivity");
        OperationSucActivity activity = started.start(OperationSucActivity.class, new Intent()
                .putExtra("type", 1).putExtra("orderType", "carpool").putExtra("orderId", 12L));
        assertEquals("支付成功", text(activity.findViewById(R.id.hint_1)).trim());
        // The countdown text is polled until it reaches four seconds, then the test waits for the
        // navigation it ends in.
        waitFor(() -> text(activity.findViewById(R.id.count_down)).startsWith("4秒后自动查看等车情况"));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        // The carpool screen gets only the order id, as a JSON object under "pincheOrder", and the
        // success screen finishes itself.
        assertEquals("{\"id\":12}", next[0].getStringExtra("pincheOrder"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidButtonOpensTheCitylineAndBusOrders() {
        routeToPlainActivity("/cityline/CitylineActivity");
        routeToPlainActivity("/dzbus/BusActivity");
        started.start(OperationSucActivity.class, new Intent().putExtra("type", 1).putExtra("orderType", "cityline")
                .putExtra("orderId", 13L)).findViewById(R.id.direct_jump_btn).performClick();
        // The button skips the countdown; for cityline the id is sent as a CitylineOrder JSON
        // under "citylineOrder", and for custom as a BusOrder JSON under "busOrder".
        assertEquals(13, new Gson().fromJson(nextStarted().getStringExtra("citylineOrder"), CitylineOrder.class).orderId);
        started.start(OperationSucActivity.class, new Intent().putExtra("type", 1).putExtra("orderType", "custom")
                .putExtra("orderId", 14L)).findViewById(R.id.direct_jump_btn).performClick();
        assertEquals(14, new com.google.gson.Gson().fromJson(nextStarted().getStringExtra("busOrder"),
                com.evterel.component.entity.BusOrder.class).orderId);
    }

    @Test
    public void refundDetailOfACancelledPaidCarpoolOrder() {
        State.Order order = state.addOrder(passenger.id, "carpool", 30);
        // Paid from the balance first, so the cancel has money to refund: 100 - 30 = 70.
        payDialog(order).payDialog.findViewById(R.id.yue_pay_tv).performClick();
        waitFor(() -> order.paid);
        CancelActivity cancel = started.start(CancelActivity.class, new Intent()
                .putExtra("orderId", order.id).putExtra("orderType", "carpool"));
        ((EditText) cancel.findViewById(R.id.edit_reason)).setText("临时有事");
        cancel.findViewById(R.id.cancel_apply).performClick();
        waitFor(cancel::isFinishing);
        // Cancelling refunds 30 minus a 3 fee, so the balance is 70 + 27 = 97.
        assertEquals(97, state.balance(passenger.id), 0.001);

        RefundDetailActivity detail = started.start(RefundDetailActivity.class, new Intent()
                .putExtra("type", RefundDetailActivity.PINCHE_TYPE).putExtra("orderId", order.id));
        RecyclerView rows = ((SwipeRecyclerView) detail.findViewById(R.id.refund_detail_rv)).getRecyclerView();
        // Rows 0, 2 and 3 are the order amount, the fee and the refund, matching 30 - 3 = 27; row
        // 1 is not checked.
        assertEquals("订单金额\n¥30.00\n", text(row(rows, 0).itemView));
        assertEquals("退款手续费\n¥3.00\n", text(row(rows, 2).itemView));
        assertEquals("退款金额\n¥27.00\n", text(row(rows, 3).itemView));

        RefundDetailActivity asBus = started.start(RefundDetailActivity.class, new Intent()
                .putExtra("type", RefundDetailActivity.BANCHE_TYPE).putExtra("orderId", order.id));
        // Looking up the carpool order under the bus type fails with a not-found toast and leaves
        // the list empty.
        waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((SwipeRecyclerView) asBus.findViewById(R.id.refund_detail_rv)).getRecyclerView()
                .getAdapter().getItemCount());
    }
}
