/*
 * Exercises the intercity screens under Robolectric against a backend whose State the tests read
 * and seed directly: station search, the run list's booking rules, ordering and paying from
 * balance, the station fence picker, coupons, and status updates pushed to the order screen. Most
 * starts are read from the application's queue through nextStarted(). For-result screens are
 * launched from the queued request and answered with receiveResult. tomorrowsRun() adds a run to
 * the backend and builds the matching BanciInfo, so the order form can open without the search
 * screens. push() changes an order at the backend, then broadcasts the status message the app
 * listens for.
 */
package com.quanora.cityline;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CitylineOrder;
import com.evterel.component.push.MqttManager;
import com.evterel.personal.activity.SelectCouponActivity;
import com.evterel.testing.Started;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.quanora.cityline.activity.BanciInfoActivity;
import com.quanora.cityline.activity.CityLineMainActivity;
import com.quanora.cityline.activity.CreateActivity;
import com.quanora.cityline.activity.SelectStationActivity;
import com.quanora.cityline.activity.WeilanActivity;
import com.quanora.cityline.entity.BanciInfo;
import com.quanora.cityline.fragment.BanciInfoFragment;
import com.quanora.cityline.mvp.CitylineActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.postStatus;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intercity line against the backend stand-in: search runs, book and pay, pick a point in a
 * station's fence, the coupon, and following the order.
 */
@RunWith(RobolectricTestRunner.class)
public class CitylineTest {

    /**
     * Milliseconds in a day, 86,400,000; the product fits in an int before the L widens it.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Rule
    public final Started started = new Started();
    private State state;
    private State.Passenger passenger;

    @Before
    public void setUp() {
        state = backend().state;
        // Each test logs in a new passenger under a number built from the passenger count, with a
        // different prefix from the carpool tests.
        passenger = loggedIn("1370000" + (1000 + state.passengers.size()));
    }

    /**
     * Depth-first search for the first view of the given type, checking the view itself before its
     * children in order; returns null when no view matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(View list, int position) {
        // The RecyclerView is found inside list, which may itself be a wrapper view; then the row
        // is waited on until it binds as the data arrives.
        RecyclerView recycler = find(list, RecyclerView.class);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes the next start recorded by the application; each call removes it, so a second call
     * returns the start after it or null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks a station on the station screen the search form opens, and hands the result back. */
    private void pickStation(Activity main, int viewId, String filter, int position) {
        main.findViewById(viewId).performClick();
        // The station screen is opened for a result, and the start is also recorded in the
        // application's queue; that copy is taken off here, so later nextStarted() calls do not
        // return the station request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        nextStarted();
        SelectStationActivity select = started.start(SelectStationActivity.class, request.intent);
        View list = select.findViewById(R.id.swipe_recycler_view);
        // Waits for the first row, so the unfiltered list has loaded before any filter is typed; a
        // null filter leaves the list whole.
        row(list, 0);
        if (filter != null) ((EditText) select.findViewById(R.id.edit_station)).setText(filter);
        row(list, position).performClick();
        // Hands the station screen's result back to main, matched to its request intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** A run of line 3 (合肥南站-芜湖镜湖) tomorrow, as the run list hands it to the order form. */
    private BanciInfo tomorrowsRun(String hour, int seats) {
        State.CityRun run = new State.CityRun();
        // One past the current run count, so the new run's id follows those already in the list.
        run.id = state.cityline.runs.size() + 1;
        run.lineId = 3;
        // The day string and the time both point one DAY ahead of now.
        run.day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis() + DAY);
        run.hour = hour;
        run.minute = 30;
        run.ticket = 40;
        run.seats = seats;
        run.status = 1;
        run.time = System.currentTimeMillis() + DAY;
        // Added to backend state before the BanciInfo is built, so booking this run finds it
        // there.
        state.cityline.runs.add(run);
        // Carries the same id, seats, fare and times as the backend run, plus the station names,
        // ids, addresses and coordinates the order form shows.
        BanciInfo info = new BanciInfo();
        info.id = run.id;
        info.lineId = 3;
        info.day = run.day;
        info.hour = hour;
        info.minute = 30;
        info.ticket = 40;
        info.seats = seats;
        info.status = 1;
        info.time = run.time;
        info.startStation = "合肥南站";
        info.endStation = "芜湖镜湖";
        info.startId = 1;
        info.endId = 4;
        info.startAddress = "合肥市包河区龙川路合肥南站";
        info.endAddress = "芜湖市镜湖区中山路";
        info.startLat = 31.7986;
        info.startLng = 117.2903;
        info.endLat = 31.334;
        info.endLng = 118.376;
        return info;
    }

    private static void payByBalance() {
        // Waits for the pay dialog itself: the latest dialog must be showing and must hold the
        // yue_pay_tv entry, so a loading dialog shown first is not mistaken for it.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.yue_pay_tv) != null);
        latestDialog().findViewById(R.id.yue_pay_tv).performClick();
    }

    @Test
    public void searchBookPayByBalanceAndFollowTheOrder() {
        CityLineMainActivity main = started.start(CityLineMainActivity.class, new Intent());
        // The origin is the first unfiltered station; the destination is the first match after
        // typing liu.
        pickStation(main, R.id.station_from_tv, null, 0);
        pickStation(main, R.id.station_to_tv, "liu", 0);
        assertEquals("合肥南站", text(main.findViewById(R.id.station_from_tv)).trim());
        assertEquals("六安站", text(main.findViewById(R.id.station_to_tv)).trim());

        // tomorrow on the date picker
        main.findViewById(R.id.go_date_tv).performClick();
        // The date picker is a TimePickerDialog added as a child of the form fragment. The first
        // NumberPicker in its window is set to 1, which the wait below expects to mean tomorrow.
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.city_line_fragment);
        waitFor(() -> !form.getChildFragmentManager().getFragments().isEmpty());
        AlertDialog picker = (AlertDialog) ((TimePickerDialog) form.getChildFragmentManager().getFragments().get(0)).getDialog();
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String tomorrow = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(System.currentTimeMillis() + DAY);
        waitFor(() -> text(main.findViewById(R.id.go_date_tv)).startsWith(tomorrow));

        main.findViewById(R.id.query_line_btn).performClick();
        BanciInfoActivity runs = started.start(BanciInfoActivity.class, nextStarted());
        ViewPager pager = runs.findViewById(R.id.view_pager);
        // The run list is expected to open on page 1, the date chosen on the form.
        assertEquals(1, pager.getCurrentItem());
        BanciInfoFragment page = (BanciInfoFragment) ((VpAdapter) pager.getAdapter()).getItem(1);
        View list = page.getView().findViewById(R.id.swipe_recycler_view);
        // Row 3 of tomorrow's page is the 18:00 run, with 5 seats left.
        View evening = row(list, 3);
        assertEquals("18:00", text(evening.findViewById(R.id.out_time)).trim());
        assertEquals("余票5张", text(evening.findViewById(R.id.left_ticket)).trim());
        evening.performClick();

        CreateActivity create = started.start(CreateActivity.class, nextStarted());
        create.findViewById(R.id.check_box).performClick();
        // One press of add makes two tickets at 40 each, ¥80.0.
        create.findViewById(R.id.add).performClick();
        assertEquals("¥80.0", text(create.findViewById(R.id.price)).trim());
        create.findViewById(R.id.to_create).performClick();
        payByBalance();

        waitFor(create::isFinishing);
        Intent done = nextStarted();
        assertEquals(OperationSucActivity.class.getName(), done.getComponent().getClassName());
        // The backend's order shows the 80 charged and status 5; the 20 left implies a balance of
        // 100 before payment.
        State.Order order = state.order(done.getLongExtra("orderId", 0));
        assertEquals(80.0, order.money, 0.001);
        assertTrue(order.paid);
        assertEquals(5, order.status);
        assertEquals(20.0, state.balance(passenger.id), 0.001);
        State.CityRun run = null;
        // Looks up the run of the newest booking by its id; with two seats taken, its 5 seats drop
        // to 3.
        for (State.CityRun r : state.cityline.runs) if (r.id == state.cityline.bookings.get(state.cityline.bookings.size() - 1).runId) run = r;
        assertEquals(3, run.seats);

        OperationSucActivity suc = started.start(OperationSucActivity.class, done);
        suc.findViewById(com.evterel.common.R.id.direct_jump_btn).performClick();
        Intent follow = nextStarted();
        assertEquals(CitylineActivity.class.getName(), follow.getComponent().getClassName());
        CitylineActivity screen = started.start(CitylineActivity.class, follow);
        // The toolbar and the bottom panel are waited on together, so the panel has its ticket
        // count and price before the line name is checked.
        waitFor(() -> text(screen.findViewById(R.id.cus_toolbar)).contains("行程未开始")
                && text(screen.findViewById(R.id.bottom_control_fragment)).contains("2张 ¥80.00"));
        assertTrue(text(screen.findViewById(R.id.bottom_control_fragment)).contains("合肥-六安专线"));
    }

    @Test
    public void theSameStationOnBothEndsIsRefused() {
        CityLineMainActivity main = started.start(CityLineMainActivity.class, new Intent());
        // Both ends are set to station row 1; the query must be refused with a toast, and no
        // screen may start.
        pickStation(main, R.id.station_from_tv, null, 1);
        pickStation(main, R.id.station_to_tv, null, 1);
        main.findViewById(R.id.query_line_btn).performClick();
        assertEquals("起点站不能与终点站不能为同一站点", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void onlyRunsOnSaleWithSeatsBeforeTheirCloseCanBeBooked() {
        State.CityStation from = state.cityline.stations.get(0);
        State.CityStation to = state.cityline.stations.get(2);
        // Backend station records are copied into the app's Station type by a Gson round trip,
        // which carries over fields whose names match.
        com.quanora.cityline.entity.Station start = new Gson().fromJson(new Gson().toJson(from), com.quanora.cityline.entity.Station.class);
        com.quanora.cityline.entity.Station end = new Gson().fromJson(new Gson().toJson(to), com.quanora.cityline.entity.Station.class);
        // Opens the run list directly for today's date, in the same MM月dd日 form the date field
        // shows.
        BanciInfoActivity runs = started.start(BanciInfoActivity.class, new Intent().putExtra("startStation", start)
                .putExtra("endStation", end).putExtra("day", new SimpleDateFormat("MM月dd日", Locale.CHINA).format(System.currentTimeMillis())));
        ViewPager pager = runs.findViewById(R.id.view_pager);
        View today = ((VpAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.swipe_recycler_view);
        // 00:10, booking closed an hour before: past today
        assertFalse(row(today, 0).isClickable());
        assertEquals(View.VISIBLE, row(today, 0).findViewById(R.id.err_img).getVisibility());

        // Page 1 holds tomorrow's runs.
        pager.setCurrentItem(1);
        View tomorrow = ((VpAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.swipe_recycler_view);
        assertFalse(row(tomorrow, 1).isClickable());   // 09:00, no seats left
        assertFalse(row(tomorrow, 2).isClickable());   // 14:00, sale stopped
        assertTrue(row(tomorrow, 3).isClickable());    // 18:00
        // Clicking a row that is not clickable must start nothing.
        row(tomorrow, 2).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aPointCanBeConfirmedOnlyInsideTheStationsFence() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The order form gets a fresh 08:00 run with 7 seats, so the test needs no search.
        CreateActivity create = started.start(CreateActivity.class, new Intent().putExtra("banciInfo", tomorrowsRun("08:00", 7)));
        // start_place is clicked on each poll until a picker request is queued; peek leaves it for
        // the get call below.
        waitFor(() -> {
            create.findViewById(R.id.start_place).performClick();
            return shadowOf(create).peekNextStartedActivityForResult() != null;
        });
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        // Built with a controller instead of the Started rule, so the test can pause, stop and
        // destroy it at the end.
        ActivityController<WeilanActivity> picker = Robolectric.buildActivity(WeilanActivity.class, request.intent).setup();
        WeilanActivity weilan = picker.get();
        View confirm = weilan.findViewById(R.id.confirm_button);
        AMap map = ((MapView) weilan.findViewById(R.id.map_view)).getMap();
        // the camera settles on the last fix before the fence has come: confirm stays off until it has
        waitFor(() -> !map.getPolygons().isEmpty() && confirm.isEnabled());
        // Moving the camera to 31.82, 117.223, outside this station's fence, must turn confirm
        // off.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.82, 117.223), 16));
        waitFor(() -> !confirm.isEnabled());
        // the passenger walks into the fence while the map shows a point outside it
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.7986);
        fix.setLongitude(117.2903);
        // A GPS fix at the station's own coordinates, inside the fence.
        shadowOf(locations).simulateLocation(fix);
        // Waits until the fence broadcast has been sent in response to the fix.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.example.geofence.polygon".equals(sent.getAction())));
        waitFor(() -> true);
        // The fix alone does not enable confirm: the check follows the map's centre, which is
        // still outside the fence.
        assertFalse(confirm.isEnabled());
        // Centring the map on the station turns confirm on and fills in the address.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.7986, 117.2903), 16));
        waitFor(() -> confirm.isEnabled() && text(weilan.findViewById(R.id.edit_search)).contains("合肥南站"));
        confirm.performClick();

        // The picked address is handed back and shown as the form's start place.
        shadowOf(create).receiveResult(request.intent, shadowOf(weilan).getResultCode(), shadowOf(weilan).getResultIntent());
        assertEquals(text(weilan.findViewById(R.id.edit_search)), text(create.findViewById(R.id.start_place)));
        // closed, the picker follows neither the fence nor the device's fixes
        picker.pause().stop().destroy();
        // After destroy, the picker must hold no location listeners and no receiver for the fence
        // action.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.example.geofence.polygon")));
    }

    @Test
    public void theChosenCouponIsJoinedAndA85DiscountTakes15PercentOff() {
        // Gives the passenger a coupon before the order form opens, so the coupon list has an
        // entry.
        state.grantCoupon(passenger.id, 2);
        CreateActivity create = started.start(CreateActivity.class, new Intent().putExtra("banciInfo", tomorrowsRun("08:30", 7)));
        create.findViewById(R.id.check_box).performClick();
        create.findViewById(R.id.add).performClick();
        // picked a second time, the coupon still applies once, to the full fare
        for (int pick = 0; pick < 2; pick++) {
            create.findViewById(R.id.coupon).performClick();

            ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
            assertEquals("cityline", request.intent.getStringExtra("serviceType"));
            SelectCouponActivity coupons = started.start(SelectCouponActivity.class, request.intent);
            row(coupons.findViewById(com.evterel.personal.R.id.recyclerView), 0).performClick();
            shadowOf(create).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        }

        // Two tickets at 40 make 80; the coupon takes 15 percent off, 80 × 0.85 = 68.0.
        assertEquals("城际八五折券", text(create.findViewById(R.id.coupon)).trim());
        assertEquals("68.0", text(create.findViewById(R.id.price)).trim());
        create.findViewById(R.id.to_create).performClick();
        payByBalance();
        waitFor(create::isFinishing);
        State.Order order = state.order(nextStarted().getLongExtra("orderId", 0));
        // 68 charged leaves 32 of the 100 balance.
        assertEquals(68.0, order.money, 0.001);
        assertEquals(32.0, state.balance(passenger.id), 0.001);
    }

    @Test
    public void theDriversStatusPushesMoveTheOrderScreenAndArrivalOpensTheRating() throws Exception {
        // One ticket, since add is never pressed, paid from balance, gives an order to follow.
        CreateActivity create = started.start(CreateActivity.class, new Intent().putExtra("banciInfo", tomorrowsRun("09:30", 7)));
        create.findViewById(R.id.check_box).performClick();
        create.findViewById(R.id.to_create).performClick();
        payByBalance();
        waitFor(create::isFinishing);
        long orderId = nextStarted().getLongExtra("orderId", 0);

        // Only orderId is set on the order handed to the screen; the rest comes from the backend.
        CitylineOrder handed = new CitylineOrder();
        handed.orderId = orderId;
        CitylineActivity screen = started.start(CitylineActivity.class, new Intent().putExtra("citylineOrder", new Gson().toJson(handed)));
        waitFor(() -> text(screen.findViewById(R.id.cus_toolbar)).contains("行程未开始"));

        // Status 10 is expected to show the waiting text and the driver's name in the panel.
        push(orderId, 10);
        waitFor(() -> text(screen.findViewById(R.id.cus_toolbar)).contains("等候上车")
                && text(screen.findViewById(R.id.bottom_control_fragment)).contains("王师傅"));
        MapView mapView = screen.findViewById(R.id.map_view);
        // At this stage the map is expected to carry four markers.
        waitFor(() -> mapView.getMap().getMapScreenMarkers().size() == 4);

        // Status 25 is expected to finish the screen. The starts it queued are then walked until
        // the rating screen, whose intent must name the cityline type and the driver.
        push(orderId, 25);
        waitFor(screen::isFinishing);
        Intent rate = nextStarted();
        while (rate != null && !EvaActivity.class.getName().equals(rate.getComponent().getClassName())) rate = nextStarted();
        assertEquals("cityline", rate.getStringExtra("type"));
        assertEquals("王师傅", rate.getStringExtra("driverName"));
    }

    /** The driver moves the order on at the backend, whose statusChange message the push service hands the app. */
    private static void push(long orderId, int status) throws Exception {
        // Set at the backend first, so the order already has the new status when the app reacts to
        // the message.
        postStatus("admin/cityline/order/" + orderId + "/status", status);
        // Broadcast as MqttManager.MQTT_MSG, the way a push message reaches the app; the JSON
        // names the order, the status and the cityline service type.
        XApp.getInstance().sendBroadcast(new Intent(MqttManager.MQTT_MSG).putExtra("msg",
                "{\"msg\":\"statusChange\",\"data\":{\"orderId\":" + orderId + ",\"status\":" + status + ",\"serviceType\":\"cityline\"}}"));
    }
}
