/*
 * Drives the carpool screens under Robolectric against a backend whose State the tests read and
 * change directly, checking both what the screens show and the records the backend keeps. Screens
 * never start each other here: a test reads the Intent the previous screen queued, through next()
 * or the shadow's for-result queue, and launches the next screen from it with the Started rule,
 * handing results back with receiveResult where the app expects one. row() and pan() wait for list
 * binding and map geocoding before views are read. unpaidOrder() creates orders over HTTP and
 * backdates them, so the pay-deadline tests need no real waiting.
 */
package com.garvoza.pinche;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.LoadingDialog;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.testing.Started;
import com.garvoza.pinche.activity.BanciInfoActivity;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.activity.CreateInfoActivity;
import com.garvoza.pinche.activity.PincheMainActivity;
import com.garvoza.pinche.activity.WeilanActivity;
import com.garvoza.pinche.mvp.pinche.FlowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.State;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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
 * Carpool against the backend stand-in: from the carpool home to a paid order followed to its end
 * and rated, the fence rule of the point picker, the pay deadline and cancel of an unpaid order,
 * and an order opened from the JSON the order lists send (with "id").
 */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest {

    /**
     * Three map points: the first two lie inside fences the picker accepts, and the third, as the
     * fence test shows, lies outside them; SWAN_LAKE matches the last location seeded in setUp.
     */
    private static final LatLng SWAN_LAKE = new LatLng(31.82, 117.223);
    private static final LatLng SOUTH_STATION = new LatLng(31.7986, 117.2903);
    private static final LatLng HEFEI_STATION = new LatLng(31.8851, 117.3095);

    @Rule
    public final Started started = new Started();
    /**
     * Read straight from backend(), so tests can assert on orders, balances and ratings without
     * going through the app's screens.
     */
    private State state;
    private State.Passenger passenger;

    @Before
    public void setUp() {
        state = backend().state;
        // The number ends in 1000 plus the current passenger count, so each login gets a number no
        // earlier login used, as long as passengers are only added.
        passenger = loggedIn("1380000" + (1000 + state.passengers.size()));
        // Seeds the stored last location with SWAN_LAKE's coordinates, so the map screens begin
        // from a known point.
        XApp.getEditor().putString("SP_LAST_LOC", "{\"latitude\":31.82,\"longitude\":117.223,\"address\":\"天鹅湖\"}").apply();
    }

    /**
     * Returns the next screen the activity started. Each call consumes the intent it returns, so
     * calling it twice for one start loses that start.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Starts made through the application context land in the application's queue instead, so
        // that queue is the fallback.
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The list fills only after its data arrives, so the row is waited on; position must lie
        // within the adapter for the wait to succeed.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Drags the picker's map to the point and waits for its address and fences. */
    private static void pan(WeilanActivity picker, LatLng point) {
        MapView map = picker.findViewById(R.id.map_view);
        TextView search = picker.findViewById(R.id.text_search);
        // Cleared first so the wait below sees the address for the new point rather than the one
        // left from the previous point.
        search.setText("");
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
        waitFor(() -> search.getText().length() > 0);
    }

    /** Picks a point in the fence picker the fragment opened and hands it back, as the system would. */
    private WeilanActivity pick(PincheMainActivity main, LatLng point) {
        // peek leaves the request queued: the picker is built from it here, and the get call at
        // the end takes it off the queue when the result is delivered.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        WeilanActivity picker = started.start(WeilanActivity.class, request);
        pan(picker, point);
        View confirm = picker.findViewById(R.id.confirm_button);
        // Confirm comes on only once the centred point lies in a fence, so clicking any earlier
        // would do nothing.
        waitFor(confirm::isEnabled);
        confirm.performClick();
        // Delivers the picker's result code and data to main as onActivityResult would, matched to
        // the original request intent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void searchBookPayFollowAndRate() throws Exception {
        PincheMainActivity main = started.start(PincheMainActivity.class, new Intent());
        // The carpool form lives in the fragment hosted at R.id.pinChe, and its views are reached
        // through that fragment's root view.
        View fragment = main.getSupportFragmentManager().findFragmentById(R.id.pinChe).getView();
        fragment.findViewById(R.id.chose_start).performClick();
        pick(main, SWAN_LAKE);
        fragment.findViewById(R.id.chose_end).performClick();
        // The end picker's request carries the start point's station id, 301, taken from the first
        // pick.
        assertEquals(301, shadowOf(main).peekNextStartedActivityForResult().intent.getLongExtra("startStationId", 0));
        pick(main, SOUTH_STATION);
        // The query button is expected to be on only now that both ends are set.
        assertTrue(fragment.findViewById(R.id.query_line).isEnabled());
        fragment.findViewById(R.id.query_line).performClick();

        // The runs open on today's tab; tomorrow's first run is booked.
        BanciInfoActivity runs = started.start(BanciInfoActivity.class, next(main));
        TabLayout tabs = runs.findViewById(R.id.tab_tl);
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        ViewPager pager = runs.findViewById(R.id.view_pager);
        // getItem(1) is tomorrow's page; the run list is read from its fragment's view.
        Fragment tomorrow = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        RecyclerView list = ((SwipeRecyclerView) tomorrow.getView().findViewById(R.id.swipe_recycler_view)).getRecyclerView();
        View first = row(list, 0).itemView;
        // The first run is expected to show the route, its time window and 12 seats left.
        assertTrue(text(first).contains("天鹅湖-合肥南站"));
        assertTrue(text(first).contains("08:00 - 09:00"));
        assertTrue(text(first).contains("余票：12张"));
        first.performClick();

        // The call count is taken before the order screen starts, so the wait below looks for a
        // request this screen made and not one left from earlier.
        int asked = backend().served("api/v1/carpool/ticket/max");
        CreateActivity create = started.start(CreateActivity.class, next(runs));
        // the seats one may take come first: the loading dialog is gone when they have
        waitFor(() -> backend().served("api/v1/carpool/ticket/max") > asked
                && !(latestDialog() instanceof LoadingDialog && latestDialog().isShowing()));
        // One press of add brings the count to 2 and the price to ¥40.00, which is 20 a seat.
        create.findViewById(R.id.add).performClick();
        assertEquals("2", text(create.findViewById(R.id.edit_number)).trim());
        assertEquals("¥40.00", text(create.findViewById(R.id.price)).trim());
        // The order button is checked as enabled only after the check box is ticked.
        create.findViewById(R.id.check_box).performClick();
        assertTrue(create.findViewById(R.id.to_create).isEnabled());
        create.findViewById(R.id.to_create).performClick();
        waitFor(create::isFinishing);

        Intent payIntent = next(create);
        // The backend's record for the new order is read by the id handed to the pay screen; it
        // already holds the 40 charged for two seats.
        long orderId = payIntent.getLongExtra("orderId", 0);
        State.Order order = state.order(orderId);
        assertEquals(40, order.money, 0);
        CreateInfoActivity pay = started.start(CreateInfoActivity.class, payIntent);
        // The pay screen loads the order before showing its price, so payment is not attempted
        // until the price appears.
        waitFor(() -> text(pay.findViewById(R.id.price)).contains("¥40.00"));
        pay.findViewById(R.id.to_pay).performClick();
        // Picks the yue_pay_tv entry of the pay dialog; the balance of 60 asserted below is what
        // the 40 fare leaves of 100.
        latestDialog().findViewById(com.evterel.common.R.id.yue_pay_tv).performClick();
        waitFor(pay::isFinishing);
        assertTrue(order.paid);
        assertEquals(5, order.status);
        assertEquals(60, state.balance(passenger.id), 0);
        Intent success = next(pay);
        // Payment is expected to lead to the shared success screen, tagged with the carpool order
        // type.
        assertEquals(OperationSucActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("carpool", success.getStringExtra("orderType"));

        // The success screen sends the order as {"id":…}; the trip screen polls it every 5 s.
        OperationSucActivity done = started.start(OperationSucActivity.class, success);
        // direct_jump_btn is expected to start the trip screen, whose intent carries the order as
        // JSON.
        done.findViewById(com.evterel.common.R.id.direct_jump_btn).performClick();
        Intent followIntent = next(done);
        assertTrue(followIntent.getStringExtra("pincheOrder").contains("\"id\":" + orderId));
        FlowActivity flow = started.start(FlowActivity.class, followIntent);
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("行程未开始"));
        // Status changes go through the backend's admin route, one after another, rather than
        // through the app; only the state after the last one is waited on.
        for (int status : new int[]{10, 20, 25}) postStatus("admin/carpool/" + orderId + "/status", status);
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("行程中"));
        assertTrue(text(flow.findViewById(R.id.bottom_control_fragment)).contains("皖A6C061"));
        // Status 30 is expected to change the toolbar and to make the trip screen start the rating
        // screen by itself.
        postStatus("admin/carpool/" + orderId + "/status", 30);
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("已到达"));
        Intent rate = next(flow);
        assertEquals(EvaActivity.class.getName(), rate.getComponent().getClassName());

        EvaActivity eva = started.start(EvaActivity.class, rate);
        RecyclerView tags = eva.findViewById(com.evterel.common.R.id.eva_recycler);
        // Ticks the first rating tag before submitting.
        row(tags, 0).itemView.findViewById(com.evterel.common.R.id.eva_checkbox).performClick();
        eva.findViewById(com.evterel.common.R.id.eva_btn).performClick();
        waitFor(eva::isFinishing);
        // Rating moves the order to status 40. The last entry of the ratings list is the one just
        // sent, whatever earlier records it holds, and it is checked against driver id 61.
        assertEquals(40, order.status);
        assertEquals(61, state.ratings.get(state.ratings.size() - 1).driverId);
    }

    @Test
    public void aPointOutsideTheFencesCannotBeConfirmed() {
        // The picker is opened directly with flag 0 rather than from the carpool form.
        WeilanActivity picker = started.start(WeilanActivity.class, new Intent().putExtra("flag", 0));
        pan(picker, SWAN_LAKE);
        View confirm = picker.findViewById(R.id.confirm_button);
        waitFor(confirm::isEnabled);
        // Moving to HEFEI_STATION turns confirm off while the address still fills in, so the
        // refusal comes from the fence check and not from a missing address.
        pan(picker, HEFEI_STATION);
        waitFor(() -> !confirm.isEnabled());
        assertTrue(text(picker.findViewById(R.id.text_search)).length() > 0);
    }

    /** An unpaid order, made as CreateActivity makes it, whose pay time began ago seconds ago. */
    private State.Order unpaidOrder(long agoSeconds) throws Exception {
        // timeSlotId packs 801 with tomorrow's epoch day as 801 × 100000 + day % 100000; for day
        // 123456 that is 80100000 + 23456 = 80123456.
        long day = java.time.LocalDate.now().plusDays(1).toEpochDay();
        // Two points for the order: the start at SWAN_LAKE's coordinates with type 1, and the end
        // at SOUTH_STATION's with type 3.
        String address = "[{\"address\":\"天鹅湖路\",\"latitude\":31.82,\"longitude\":117.223,\"sort\":0,\"type\":1},"
                + "{\"address\":\"龙川路\",\"latitude\":31.7986,\"longitude\":117.2903,\"sort\":0,\"type\":3}]";
        // Sends the form fields the order screen sends, under the passenger's token header;
        // try-with-resources closes the response.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(backend().url() + "api/v1/carpool/order/create")
                .header("token", passenger.token)
                .post(new FormBody.Builder().add("timeSlotId", String.valueOf(801 * 100000L + day % 100000))
                        .add("startStationId", "301").add("endStationId", "302").add("ticketNumber", "1")
                        .add("passengerPhone", passenger.phone).add("companyId", "1").add("orderAddress", address)
                        .add("orderRemark", "").add("orderSource", "passenger").add("passengers", "").add("seats", "").build())
                .build()).execute()) {
            // The new order's id is read from the data field of the JSON reply.
            long id = new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("data").getAsLong();
            State.Order order = state.order(id);
            // Backdating created by agoSeconds moves the pay window back by the same amount; 898 s
            // leaves 2 s of a 900 s window.
            order.created = System.currentTimeMillis() - agoSeconds * 1000;
            return order;
        }
    }

    @Test
    public void theUnpaidOrderRunsOutAtItsPayTime() throws Exception {
        // 15 × 60 − 2 = 898 s, two seconds before the pay time runs out, so the timeout dialog is
        // expected within the wait.
        State.Order order = unpaidOrder(15 * 60 - 2);
        CreateInfoActivity pay = started.start(CreateInfoActivity.class, new Intent().putExtra("orderId", order.id));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && text(latestDialog()).contains("支付已超时，请重新下单"));
        // Read again, the backend has cancelled it.
        pay.finish();
        // A second pay screen for the same order is expected to find status 55 and send the
        // passenger to FlowActivity instead of offering payment.
        CreateInfoActivity again = started.start(CreateInfoActivity.class, new Intent().putExtra("orderId", order.id));
        waitFor(() -> order.status == 55);
        Intent follow = next(again);
        assertEquals(FlowActivity.class.getName(), follow.getComponent().getClassName());
    }

    @Test
    public void theUnpaidOrderIsCancelled() throws Exception {
        // Made just now, so the countdown starts just under 15 minutes and is expected to read 14
        // minutes and some seconds.
        State.Order order = unpaidOrder(0);
        CreateInfoActivity pay = started.start(CreateInfoActivity.class, new Intent().putExtra("orderId", order.id));
        waitFor(() -> text(pay.findViewById(R.id.left_time)).startsWith("14分"));
        pay.findViewById(R.id.cancel).performClick();
        // The cancel button opens CancelActivity for a result; its intent must name this order and
        // the carpool type.
        Intent cancel = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(CancelActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(order.id, cancel.getLongExtra("orderId", 0));
        assertEquals("carpool", cancel.getStringExtra("orderType"));
        // CancelActivity is never run: its RESULT_OK answer is handed back directly, and the pay
        // screen then opens the success screen with type 3.
        shadowOf(pay).receiveResult(cancel, Activity.RESULT_OK, new Intent());
        Intent done = next(pay);
        assertEquals(OperationSucActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(3, done.getIntExtra("type", 0));
    }

    @Test
    public void aCancelledOrderOpensFromTheListsJson() throws Exception {
        State.Order order = unpaidOrder(0);
        // Status 45 is set at the backend before the trip screen opens, so its first load finds
        // the order already cancelled.
        postStatus("admin/carpool/" + order.id + "/status", 45);
        FlowActivity flow = started.start(FlowActivity.class, new Intent()
                .putExtra("pincheOrder", "{\"id\":" + order.id + ",\"orderType\":\"carpool\"}").putExtra("isCancel", true));
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("已取消"));
        assertTrue(text(flow.findViewById(R.id.bottom_control_fragment)).contains("已取消"));
        // The cancelled order's panel must not offer the cancel action.
        assertFalse(text(flow.findViewById(R.id.bottom_control_fragment)).contains("取消订单"));
    }

    @Test
    public void aSeatOrderByTheSeatScreens() {
        long day = java.time.LocalDate.now().plusDays(1).toEpochDay();
        com.evterel.common.entity.QueryLineListBean run = new com.evterel.common.entity.QueryLineListBean();
        // Packed the same way as in unpaidOrder, here with 802, for tomorrow's run.
        run.timeSlotId = 802 * 100000L + day % 100000;
        run.lineId = 501;
        run.startId = 301;
        run.endId = 302;
        run.startStationName = "天鹅湖";
        run.endStationName = "合肥南站";
        run.startAddress = "天鹅湖路";
        run.endAddress = "龙川路";
        run.startLat = SWAN_LAKE.latitude;
        run.startLng = SWAN_LAKE.longitude;
        run.endLat = SOUTH_STATION.latitude;
        run.endLng = SOUTH_STATION.longitude;
        run.model = 2;
        com.evterel.common.activity.SeatSelectActivity seats = started.start(com.evterel.common.activity.SeatSelectActivity.class,
                new Intent().putExtra("queryLineListBean", run).putExtra("type", "carpool"));
        RecyclerView seatList = seats.findViewById(com.evterel.common.R.id.seatSelectRv);
        // Waits for the fourth row to bind before counting, so the count is read only once the
        // seats have loaded.
        row(seatList, 3);
        assertEquals(4, seatList.getAdapter().getItemCount());
        // Rows 1 and 2 are picked: two seats at 20 make ¥40.0. The backend later records them as
        // seats 2 and 3, each one above its row position.
        row(seatList, 1).itemView.performClick();
        row(seatList, 2).itemView.performClick();
        assertEquals("已选2座 ¥40.0", text(seats.findViewById(com.evterel.common.R.id.seatSelectTvPrice)).trim());
        seats.findViewById(com.evterel.common.R.id.seatSelectBt).performClick();

        com.evterel.common.activity.SeatOrderInfoActivity info = started.start(com.evterel.common.activity.SeatOrderInfoActivity.class, next(seats));
        RecyclerView riders = info.findViewById(com.evterel.common.R.id.seatOrderRv);
        // The rider list names both chosen seats together.
        assertTrue(text(riders).contains("后排 2号座; 后排 3号座"));
        // The header opens the passenger picker for a result. Adding a rider makes two entries,
        // the one already listed and the new one, and both are ticked before the picker returns.
        info.findViewById(com.evterel.common.R.id.itemPassengerSelectHeaderV).performClick();
        Intent request = shadowOf(info).peekNextStartedActivityForResult().intent;
        com.evterel.common.activity.PassengerSelectActivity select = started.start(com.evterel.common.activity.PassengerSelectActivity.class, request);
        ((TextView) select.findViewById(com.evterel.common.R.id.passengerSelectEtName)).setText("李四");
        ((TextView) select.findViewById(com.evterel.common.R.id.passengerSelectEtPhone)).setText("13900001111");
        select.findViewById(com.evterel.common.R.id.passengerSelectBtAdd).performClick();
        RecyclerView chosen = select.findViewById(com.evterel.common.R.id.passengerSelectRv);
        waitFor(() -> chosen.getAdapter().getItemCount() == 2);
        row(chosen, 0).itemView.performClick();
        row(chosen, 1).itemView.performClick();
        select.findViewById(com.evterel.common.R.id.passengerSelectBt).performClick();
        // Hands the picker's result to the order screen, matched to its request intent.
        shadowOf(info).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The rider list's adapter holds both chosen riders, the added one second.
        java.util.List<com.evterel.common.entity.PassengerBean> picked = ((com.evterel.common.adapter.PassengerAdapter) riders.getAdapter()).getData();
        assertEquals(2, picked.size());
        assertEquals("李四", picked.get(1).name);

        // The submit button sits in the list after the riders, so the list is scrolled past them
        // and the button is waited on until it is laid out.
        riders.scrollToPosition(picked.size() + 1);
        waitFor(() -> info.findViewById(com.evterel.common.R.id.seatOrderInfoBt) != null);
        info.findViewById(com.evterel.common.R.id.seatOrderInfoBt).performClick();
        waitFor(info::isFinishing);
        // The pay screen is started through the application context, so the application's queue is
        // read directly.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateInfoActivity.class.getName(), pay.getComponent().getClassName());
        State.Order order = state.order(pay.getLongExtra("orderId", 0));
        assertEquals(40, order.money, 0);
        // The newest carpool order in state holds seat numbers 2 and 3.
        assertEquals(java.util.Arrays.asList(2, 3), state.carpool.orders.get(state.carpool.orders.size() - 1).seats);
    }
}
