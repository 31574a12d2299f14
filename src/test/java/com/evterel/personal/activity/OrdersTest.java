/*
 * Checks the cancelled orders screen. Each test logs in, writes orders of several businesses into
 * the backend state and opens the activity through the Started rule. Only the orders marked
 * cancelled may show, newest first. A tap on a row is routed by path to the business's own screen,
 * so the test first registers that path against a plain Activity and then reads the extras the
 * tapped row sends.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.testing.Started;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passenger's orders of every business: my orders and the cancelled ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OrdersTest {

    @Rule
    public final Started started = new Started();
    private State.Passenger passenger;

    @Before
    public void setUp() {
        backend();
    }

    /** An order of the passenger's, made at the given second, as a business leaves it. */
    private State.Order order(String serviceType, int status, long created) {
        // The created time is given in seconds and stored in milliseconds. The booking time stays
        // in seconds, one hour (3600) later.
        State.Order order = backend().state.addOrder(passenger.id, serviceType, 28.5);
        order.status = status;
        order.created = created * 1000;
        order.bookTime = created + 3600;
        order.startAddress = "起点" + created;
        order.endAddress = "终点" + created;
        order.driverName = "王师傅";
        order.paid = status >= 30;
        return order;
    }

    private <T extends Activity> T open(Class<T> type) {
        // add returns the controller it was given, so get can follow it and hand back the
        // activity.
        return started.add(Robolectric.buildActivity(type).setup()).get();
    }

    private static RecyclerView rows(Activity activity) {
        return ((SwipeRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    /** The path leads to a plain Activity, as its screen is another part's. */
    private static void routeToPlainActivity(String path) {
        // The route group name is the first segment of the path: "/pinche/PincheActivity" splits
        // into "", "pinche" and "PincheActivity", which gives the group "pinche".
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put(path, RouteMeta.build(
                RouteType.ACTIVITY, Activity.class, path, path.split("/")[1], null, -1, Integer.MIN_VALUE)));
    }

    @Test
    public void cancelledOrdersShowCancelOrRefundAndOpenTheBusinessScreen() {
        passenger = loggedIn("13900001701");
        State.Order bus = order("country", 55, 1_700_000_300L);
        bus.orderType = "custom";
        bus.refundMoney = 12.5;
        bus.cancelled = true;
        State.Order carpool = order("carpool", 45, 1_700_000_200L);
        carpool.cancelled = true;
        order("special", 45, 1_700_000_100L).cancelled = true;
        // Neither of these two orders is marked cancelled, so they must not show; that is why the
        // list below has exactly three rows.
        order("special", 35, 1_700_000_400L);
        order("taxi", 10, 1_700_000_500L);

        MyCancelOrderListActivity activity = open(MyCancelOrderListActivity.class);
        RecyclerView rows = rows(activity);
        // Three children means there is no leading row here, unlike the order list. The rows are
        // the bus order (second 300), the carpool order (200) and the special order (100).
        waitFor(() -> rows.getChildCount() == 3);
        String bus0 = text(rows.getChildAt(0));
        // The refund of 12.5 must be shown with two decimals, as 12.50.
        assertTrue(bus0, bus0.contains("定制班车") && bus0.contains("已退款") && bus0.contains("退款金额：12.50元")
                && bus0.contains("起点1700000300"));
        assertTrue(text(rows.getChildAt(1)).contains("定制拼车\n已取消"));
        assertTrue(text(rows.getChildAt(2)).contains("专车\n已取消"));

        // The route is registered before the tap, so the navigation has a screen to start.
        routeToPlainActivity("/pinche/PincheActivity");
        rows.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isCancel", false));
        JsonObject json = JsonParser.parseString(opened.getStringExtra("pincheOrder")).getAsJsonObject();
        assertEquals(carpool.id, json.get("orderId").getAsLong());
        // The serialized order must carry the carpool order's id under both keys.
        assertEquals(carpool.id, json.get("id").getAsLong());
    }
}
