/*
 * Robolectric tests of the passenger wallet screens, run against the in-process backend. Each test
 * writes balances, orders or coupons into the shared backend State for a newly logged-in
 * passenger, then starts a screen through the Started rule. It then calls waitFor, which runs the
 * main looper until the screen shows what the backend holds. A click only records the Intent it
 * would launch, so the next screen is built from that recorded Intent. The State lives for the
 * whole process, so each test logs in under its own phone number.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiClient;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.testing.Started;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Shared by every test in the class, so each setUp logs in a new number: the first gets
     * 13901010001, the next 13901010002.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    @Rule
    public final Started started = new Started();
    /**
     * Tests write into this state before a screen starts and read the recorded recharges back from
     * it afterwards.
     */
    private State state;
    private State.Passenger passenger;

    @Before
    public void setUp() {
        state = backend().state;
        // loggedIn also saves the passenger's id and token in the app's preferences, so the
        // screens' requests are made as this passenger.
        passenger = loggedIn("139010" + (10000 + PHONES.incrementAndGet()));
        // Written before any screen starts, so each wallet created in the test reads
        // SP_PAY_BALANCE as true.
        XApp.getEditor().putBoolean("SP_PAY_BALANCE", true).apply();
    }

    /**
     * The wallet needs no extras, hence the null intent; the rule keeps its controller for
     * teardown.
     */
    private MyWalletActivity wallet() {
        return started.start(MyWalletActivity.class, null);
    }

    @Test
    public void walletShowsTheBackendsBalance() {
        state.balances.put(passenger.id, 88.5);
        MyWalletActivity wallet = wallet();
        // The balance comes from a reply, so the looper runs until the label shows it with two
        // decimals: 88.5 is shown as 88.50.
        waitFor(() -> text(wallet.findViewById(R.id.p_balance)).contains("88.50"));
        assertTrue(wallet.findViewById(R.id.my_w_sure_pay_btn).isShown());
    }

    @Test
    public void fundFlowShowsABalancePaymentWithItsLabel() {
        state.balances.put(passenger.id, 100.0);
        State.Order order = state.addOrder(passenger.id, "special", 23);
        // The order is paid from the balance through the app's own API client, blocking until the
        // reply, so the wallet loads 100.0 - 23 = 77.00.
        ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .payOrder("PAY_PASSENGER_BALANCE", order.id, "").toBlocking().single();
        MyWalletActivity wallet = wallet();
        waitFor(() -> text(wallet.findViewById(R.id.p_balance)).contains("77.00"));

        wallet.findViewById(R.id.my_w_money_lisi_ly).performClick();
        // The click only records the Intent for MoneyListActivity; the test builds that screen
        // from it.
        MoneyListActivity flow = started.start(MoneyListActivity.class, shadowOf(wallet).getNextStartedActivity());
        RecyclerView list = ((SwipeRecyclerView) flow.findViewById(R.id.recyclerView)).getRecyclerView();
        // One row: the single balance payment made above, shown as -23.00 with its label.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(text(list).contains("余额支付\n"));
        assertTrue(text(list).contains("-23.00"));
    }

    @Test
    public void couponPickerReturnsTheChosenCoupon() {
        state.grantCoupon(passenger.id, 1); // special only: not offered
        // A used coupon, which the picker must also leave out, so only the cityline coupon makes
        // up the one-row list.
        State.Coupon used = state.grantCoupon(passenger.id, 3);
        used.used = true;
        State.Coupon cityline = state.grantCoupon(passenger.id, 2);

        // As the intercity booking opens it.
        Intent intent = new Intent().setClassName("com.evterel.common", SelectCouponActivity.class.getName())
                .putExtra("serviceType", "cityline").putExtra("money", 70.0);
        SelectCouponActivity picker = started.start(SelectCouponActivity.class, intent);
        RecyclerView list = picker.recyclerView.getRecyclerView();
        // Of the three coupons granted, only the unused cityline one should reach the list.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(text(list).contains("城际八五折券"));
        assertTrue(text(list).contains("8.5\n折"));

        // Tapping the row finishes the picker with RESULT_OK and puts the chosen coupon's id under
        // couponId, where the caller reads it.
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(cityline.id, shadowOf(picker).getResultIntent().getLongExtra("couponId", 0));
    }

    @Test
    public void rechargeAnswersUnpaidAndTheBalanceStays() {
        state.balances.put(passenger.id, 30.0);
        MyWalletActivity wallet = wallet();
        waitFor(() -> text(wallet.findViewById(R.id.p_balance)).contains("30.00"));
        wallet.findViewById(R.id.my_w_sure_pay_btn).performClick();
        BalanceRechargeActivity recharge = started.start(BalanceRechargeActivity.class, shadowOf(wallet).getNextStartedActivity());
        RadioGroup amounts = recharge.findViewById(R.id.recharge_amounts);
        // The amount choices come from a reply, so the test waits for all four buttons before
        // selecting one.
        waitFor(() -> amounts.getChildCount() == 4);
        assertTrue(text(recharge.findViewById(R.id.recharge_account)).contains(passenger.phone));

        ((RadioGroup) recharge.findViewById(R.id.recharge_channel)).check(R.id.recharge_alipay);
        // The second amount, which the backend records as a 100.0 recharge.
        amounts.check(amounts.getChildAt(1).getId());
        recharge.findViewById(R.id.recharge_btn).performClick();
        // The payment is never completed here, so the app answers with the toast text checked.
        waitFor(() -> "充值未完成".equals(ShadowToast.getTextOfLatestToast()));

        // The last recharge recorded is the one just asked for: this passenger's, for 100.0 and
        // unpaid, so the balance and its label stay at 30.00.
        State.Recharge asked = state.recharges.get(state.recharges.size() - 1);
        assertEquals(passenger.id, asked.passengerId);
        assertEquals(100.0, asked.money, 0);
        assertFalse(asked.paid);
        assertEquals(30.0, state.balance(passenger.id), 0);
        assertTrue(text(recharge.findViewById(R.id.recharge_balance)).contains("30.00"));
    }
}
