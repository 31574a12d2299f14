/*
 * Checks the drawer's order list for orders of every business. The order helper writes each order
 * straight into the backend state, with addresses made from its creation second so that a row can
 * be matched to its order. Each test logs in, adds its orders and only then opens the screen. The
 * list always holds one leading row ahead of the orders, so its item and child counts are one
 * higher than the number of orders. The tall screen size lets enough rows be laid out as children
 * for the test to read them.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evterel.common.activity.EvaActivity;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (from the drawer): the orders of every business, newest first, ten a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MyOrderListTest {

    /**
     * Set by each test through loggedIn before order is called, because the helper files orders
     * under this passenger's id.
     */
    private State.Passenger passenger;
    private ActivityController<MyOrderListActivity> controller;
    /**
     * The inner list of the screen's swipe widget; it is filled by open.
     */
    private RecyclerView rows;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Adds a 28.5 order for the passenger, taking the creation time in seconds. The time is stored
     * in milliseconds, so 1_700_000_500 becomes 1_700_000_500_000. The order counts as paid from
     * status 30 up.
     */
    private State.Order order(String serviceType, int status, long created) {
        State.Order order = backend().state.addOrder(passenger.id, serviceType, 28.5);
        order.status = status;
        order.created = created * 1000;
        order.startAddress = "起点" + created;
        order.endAddress = "终点" + created;
        order.driverName = "王师傅";
        order.paid = status >= 30;
        return order;
    }

    private void open() {
        // Built only after the orders exist, so the first page request already sees all of them.
        controller = Robolectric.buildActivity(MyOrderListActivity.class).setup();
        rows = ((SwipeRecyclerView) controller.get().findViewById(R.id.recyclerView)).getRecyclerView();
    }

    @Test
    public void ordersOfEveryBusinessWithTheirLabelsTenAPage() {
        passenger = loggedIn("13900001711");
        // Seven special orders one second apart; only the five newest fit on the first page,
        // behind the five orders added below.
        for (int i = 0; i < 7; i++) order("special", 40, 1_700_000_000L + i);
        order("carpool", 45, 1_700_000_100L);
        order("country", 5, 1_700_000_200L).orderType = "custom";
        order("cityline", 25, 1_700_000_300L);
        order("taxi", 10, 1_700_000_400L);
        order("special", 35, 1_700_000_500L);
        // These two are the oldest by far, so they sort to the end of the list and land on the
        // second page.
        order("special", 1, 1_600_000_000L);
        order("special", 1, 1_600_000_001L);

        open();
        // Eleven items is ten orders plus the leading row. Seven children cover the leading row
        // and the six rows checked below.
        waitFor(() -> rows.getAdapter().getItemCount() == 11 && rows.getChildCount() >= 7);
        assertTrue(text(rows.getChildAt(0)).contains("已取消订单"));
        // Rows follow newest first: second 500 (special, 35), then 400 (taxi, 10), 300 (cityline,
        // 25), 200 (country custom, 5) and 100 (carpool, 45). The next row is the newest special
        // with status 40.
        assertTrue(text(rows.getChildAt(1)).startsWith("专车\n已结算\n"));
        // Row one is the order made at second 1_700_000_500, so its addresses carry that number,
        // followed by the helper's fixed amount.
        assertTrue(text(rows.getChildAt(1)).contains("起点1700000500\n终点1700000500\n支付金额：28.5元"));
        assertTrue(text(rows.getChildAt(2)).startsWith("出租车\n已接单\n"));
        assertTrue(text(rows.getChildAt(3)).startsWith("城际专线\n已到达\n"));
        assertTrue(text(rows.getChildAt(4)).startsWith("定制班车\n未开始\n"));
        assertTrue(text(rows.getChildAt(5)).startsWith("定制拼车\n已取消\n"));
        assertTrue(text(rows.getChildAt(6)).startsWith("专车\n已评价\n"));

        // Scrolled to its end, the list asks for the second page, the last one: 14 orders in all.
        rows.scrollBy(0, 10_000);
        // Fifteen is all fourteen orders plus the leading row.
        waitFor(() -> rows.getAdapter().getItemCount() == 15);
    }

    @Test
    public void tapOnSettledSpecialOrderOpensTheRating() {
        passenger = loggedIn("13900001712");
        State.Order settled = order("special", 35, 1_700_000_000L);
        open();
        // Two children are the leading row and the single order.
        waitFor(() -> rows.getChildCount() == 2);

        // The click goes to the row's business area, the view that opens the rating for a settled
        // special order.
        rows.getChildAt(1).findViewById(R.id.order_business_ll).performClick();
        Intent rating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(settled.id, rating.getLongExtra("orderId", 0));
        // This is the driver name that order set, carried over into the rating screen.
        assertEquals("王师傅", rating.getStringExtra("driverName"));
    }

    @Test
    public void deleteRemovesTheOrderAtTheBackend() {
        passenger = loggedIn("13900001713");
        State.Order cancelled = order("carpool", 45, 1_700_000_000L);
        // The taxi order is newer, so it comes first at child 1 and the carpool order sits at
        // child 2.
        order("taxi", 10, 1_700_000_100L);
        open();
        waitFor(() -> rows.getChildCount() == 3);

        rows.getChildAt(2).findViewById(R.id.order_tv_del).performClick();
        // The delete asks for confirmation, and the dialog's positive view carries out the
        // deletion.
        latestDialog().findViewById(com.evterel.common.R.id.dialog_del_pos).performClick();
        // Two items remain, the leading row and the taxi order.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(backend().state.deletedOrders.contains(cancelled.id));
        assertFalse(text(rows.getChildAt(1)).contains("定制拼车"));
    }
}
