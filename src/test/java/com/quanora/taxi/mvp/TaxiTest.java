/*
 * Drives the taxi screen under Robolectric against an in-process backend whose State the tests
 * read and edit directly. setUp stores a last-known location so the place step can fill a pickup.
 * taxiWithRoute and chooseEnd walk the place step through to the create step, and each test then
 * either presses create or opens the screen from an order JSON built by open and order. driver
 * posts statuses through the backend's admin path, and step reads whichever child fragment
 * TaxiFragment currently shows, so each waitFor polls until the screen has caught up with the
 * backend. Rating and cancelling are followed into EvaActivity and CancelActivity, started by hand
 * from the intents the taxi screen recorded.
 */
package com.quanora.taxi.mvp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.LoginActivity;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.testing.Started;
import com.quanora.taxi.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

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
 * The taxi: pickup and end, the order created, followed as the driver moves it on (the backend's
 * admin path), cancelled and rated.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiTest {

    @Rule
    public final Started started = new Started();
    /**
     * The backend's live state, refetched in setUp; tests compare it with what the screen sent
     * after each action.
     */
    private State state;

    @Before
    public void setUp() {
        state = backend().state;
        // the device's last fix: 天鹅湖, Hefei, in the area of company 1
        XApp.getEditor().putString(EmUtil.SP_LAST_LOC, "{\"latitude\":31.82,\"longitude\":117.223,\"address\":\"天鹅湖路\","
                + "\"city\":\"合肥市\",\"cityCode\":\"0551\",\"adCode\":\"340104\"}").apply();
    }

    /**
     * Returns the child fragment that TaxiFragment in main_fl currently shows. Tests compare its
     * class with PlaceFragment, CreateFragment, SendIngFragment or RunningFragment to tell which
     * step the trip is on. If main_fl holds no TaxiFragment yet, the field read throws.
     */
    private static Fragment step(TaxiActivity activity) {
        TaxiFragment taxi = (TaxiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fl);
        return taxi.currentFragment;
    }

    /** The driver's side: the backend's admin path moves the order on. */
    private static void driver(long orderId, int status) {
        // A reply starting with code 1 counts as accepted; the whole reply is the assertion
        // message, so a failure shows what the backend said.
        String reply = postStatus("admin/taxi/order/" + orderId + "/status", status);
        assertTrue(reply, reply.startsWith("{\"code\":1,"));
    }

    /** The end chosen on the place screen the taxi screen opens, by typing words and taking the first place. */
    private void chooseEnd(TaxiActivity taxi, String words) {
        step(taxi).getView().findViewById(R.id.end_place).performClick();
        // Under Robolectric the click only records the intent, so the test checks it and starts
        // the place screen itself.
        Intent request = shadowOf(taxi).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), request.getComponent().getClassName());
        // The hint tells the place screen it is choosing the end and not the pickup.
        assertEquals("请选择终点", request.getStringExtra("hint"));
        PlaceActivity place = started.start(PlaceActivity.class, request);
        ((EditText) place.findViewById(R.id.place_search)).setText(words);
        RecyclerView list = place.findViewById(R.id.place_recycler);
        // Search results arrive asynchronously, so the first row must be bound before it can be
        // clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Hands the place screen's result back as if it had returned; this result is what moves
        // the taxi screen on to the create step.
        shadowOf(taxi).receiveResult(request, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        waitFor(() -> step(taxi) instanceof CreateFragment);
    }

    private TaxiActivity taxiWithRoute() {
        TaxiActivity taxi = started.start(TaxiActivity.class, new Intent());
        // A fresh taxi screen opens on the place step.
        waitFor(() -> step(taxi) instanceof PlaceFragment);
        // the locate button centres the map on the passenger: the centre becomes the pickup
        step(taxi).getView().findViewById(R.id.loc_refresh).performClick();
        TextView startText = step(taxi).getView().findViewById(R.id.start_place);
        // The start text stays empty until the map centre has been turned into a pickup address,
        // so the end is chosen only after that.
        waitFor(() -> startText.getText().length() > 0);
        chooseEnd(taxi, "合肥南站");
        return taxi;
    }

    private static String title(TaxiActivity taxi) {
        // The toolbar's text is one line per view; only its first line, the title, is kept.
        return text(taxi.findViewById(R.id.cus_toolbar)).split("\n")[0];
    }

    private State.Order lastOrder() {
        // Orders are appended, so the newest is last; this throws on an empty list.
        return state.orders.get(state.orders.size() - 1);
    }

    @Test
    public void aTripFromPickupToRating() {
        // The phone number is unique per passenger count: with 3 passengers already stored it is
        // 13960001003, so each run logs in a new passenger.
        State.Passenger passenger = loggedIn("1396000" + (1000 + state.passengers.size()));
        TaxiActivity taxi = taxiWithRoute();
        // The pickup reads 天鹅湖 and not the stored fix's 天鹅湖路, so the text comes from the map
        // centre and not from the stored address.
        assertEquals("天鹅湖", ((TextView) ((TaxiFragment) taxi.getSupportFragmentManager()
                .findFragmentById(R.id.main_fl)).placeFragment.getView().findViewById(R.id.start_place)).getText().toString());
        // Nearby taxis must have been requested at least once while the place step was shown.
        assertTrue(backend().served("api/v1/taxi/driver/near") > 0);

        // Counted before the click so that exactly one new order can be checked for afterwards.
        int orders = state.orders.size();
        step(taxi).getView().findViewById(R.id.create_btn).performClick();
        waitFor(() -> step(taxi) instanceof SendIngFragment);
        State.Order order = lastOrder();
        assertEquals(orders + 1, state.orders.size());
        assertEquals(passenger.id, order.passengerId);
        assertEquals("taxi", order.serviceType);
        // The trip is stored under the order's id, and index 1 of its address list is the end.
        assertEquals("合肥南站", state.taxi.trips.get(order.id).orderAddressVos.get(1).get("address"));

        // Status 10 moves the screen on to the running step, with the driver's details.
        driver(order.id, 10);
        waitFor(() -> step(taxi) instanceof RunningFragment);
        // the free taxi nearest to the pickup takes it
        assertTrue(text(step(taxi).getView()).startsWith("赵师傅\n4.8\n皖A·T5011\n蓝色·大众桑塔纳\n"));
        assertEquals("已接单", title(taxi));

        // Status 35 makes the screen finish and start the rating screen.
        driver(order.id, 35);
        waitFor(taxi::isFinishing);
        Intent rate = shadowOf(taxi).getNextStartedActivity();
        assertEquals(EvaActivity.class.getName(), rate.getComponent().getClassName());
        // The rating intent must carry the same order id and the driver shown on the running step.
        assertEquals(order.id, rate.getLongExtra("orderId", 0));
        assertEquals("赵师傅", rate.getStringExtra("driverName"));

        EvaActivity eva = started.start(EvaActivity.class, rate);
        RecyclerView tags = eva.findViewById(com.evterel.common.R.id.eva_recycler);
        waitFor(() -> tags.findViewHolderForAdapterPosition(0) != null);
        // One tag is ticked before submitting.
        tags.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evterel.common.R.id.eva_checkbox).performClick();
        eva.findViewById(com.evterel.common.R.id.eva_btn).performClick();
        waitFor(eva::isFinishing);
        // Submitting the rating moves the order to status 40 in the backend.
        assertEquals(40, order.status);
        State.Rating rating = state.ratings.get(state.ratings.size() - 1);
        assertEquals(order.id, rating.orderId);
        assertEquals(501, rating.driverId);
    }

    @Test
    public void creatingWhileLoggedOutGoesToLogin() {
        // Logging out means clearing both the isLogin flag and the stored token.
        XApp.getEditor().putBoolean("isLogin", false).remove("sp_token").apply();
        TaxiActivity taxi = taxiWithRoute();
        int creates = backend().served("api/v1/taxi/order/create");
        step(taxi).getView().findViewById(R.id.create_btn).performClick();
        // With no login, the click starts LoginActivity instead of creating an order.
        assertEquals(LoginActivity.class.getName(), shadowOf(taxi).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> true);
        // The create count is unchanged, and the screen stays on the create step.
        assertEquals(creates, backend().served("api/v1/taxi/order/create"));
        assertTrue(step(taxi) instanceof CreateFragment);
    }

    /** A taxi order of the passenger from 天鹅湖 to 合肥南站, as the app would have made it. */
    private State.Order order(State.Passenger passenger) {
        // Made straight in the backend's state without the app, so the test can pick the status
        // before opening the screen.
        State.Order order = state.addOrder(passenger.id, "taxi", 0);
        State.TaxiTrip trip = new State.TaxiTrip();
        trip.orderNo = "TX" + order.id;
        trip.companyId = 1;
        // The booking time is in seconds.
        trip.bookTime = System.currentTimeMillis() / 1000;
        // Type 1 with 天鹅湖 is the pickup and type 3 with 合肥南站 the end; the Map.of entries are
        // copied into HashMaps so they can be changed later.
        trip.orderAddressVos.add(new HashMap<>(Map.of("type", 1, "latitude", 31.82, "longitude", 117.223, "address", "天鹅湖")));
        trip.orderAddressVos.add(new HashMap<>(Map.of("type", 3, "latitude", 31.7986, "longitude", 117.2903, "address", "合肥南站")));
        state.taxi.trips.put(order.id, trip);
        return order;
    }

    /** The taxi screen opened from the order list, which hands on the order with its id as "id". */
    private ActivityController<TaxiActivity> open(State.Order order) {
        // Built outside the rule, so each caller pauses, stops and destroys the controller itself.
        // The JSON carries the id, the order's current status and the service type.
        return Robolectric.buildActivity(TaxiActivity.class, new Intent()
                .putExtra("taxiOrder", "{\"id\":" + order.id + ",\"status\":" + order.status + ",\"serviceType\":\"taxi\"}")).setup();
    }

    @Test
    public void theOrderStatusChoosesTheStep() {
        State.Passenger passenger = loggedIn("1396100" + (1000 + state.passengers.size()));
        State.Order order = order(passenger);
        ActivityController<TaxiActivity> waiting = open(order);
        // An order that nobody has taken opens on the waiting step.
        waitFor(() -> step(waiting.get()) instanceof SendIngFragment);
        assertEquals("等待接单", title(waiting.get()));
        // Destroyed before the next open, so only one taxi screen is alive at a time.
        waiting.pause().stop().destroy();

        driver(order.id, 10);
        // Status 20 after 10 keeps the running step but changes its title, so the wait below
        // checks the step and the title together.
        driver(order.id, 20);
        ActivityController<TaxiActivity> arrived = open(order);
        waitFor(() -> step(arrived.get()) instanceof RunningFragment && "到达预约地".equals(title(arrived.get())));
        arrived.pause().stop().destroy();

        driver(order.id, 35);
        ActivityController<TaxiActivity> ended = open(order);
        // A finished order opens straight into rating: the screen finishes and starts EvaActivity.
        waitFor(() -> ended.get().isFinishing());
        assertEquals(EvaActivity.class.getName(), shadowOf(ended.get()).getNextStartedActivity().getComponent().getClassName());
        ended.pause().stop().destroy();

        // cancelled on the company's side: told once
        State.Order cancelled = order(passenger);
        // Status 45 is set on a second order, so the cancelled case does not depend on the first
        // order's history.
        driver(cancelled.id, 45);
        ActivityController<TaxiActivity> told = open(cancelled);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(text(latestDialog()).contains("当前订单已取消"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> told.get().isFinishing());
        // Once the dialog is confirmed, the order's id is stored in quotes in cancel_ids; a later
        // open finds it there and finishes without asking again.
        assertTrue(XApp.getPreferences().getString("cancel_ids", "").contains("\"" + cancelled.id + "\""));
        told.pause().stop().destroy();
        ActivityController<TaxiActivity> again = open(cancelled);
        waitFor(() -> again.get().isFinishing());
        // latestDialog is still the dialog already dismissed, so a false isShowing means no new
        // dialog came up.
        assertFalse(latestDialog().isShowing());
        again.pause().stop().destroy();
    }

    @Test
    public void cancelWhileWaitingForADriver() {
        loggedIn("1396200" + (1000 + state.passengers.size()));
        TaxiActivity taxi = taxiWithRoute();
        step(taxi).getView().findViewById(R.id.create_btn).performClick();
        waitFor(() -> step(taxi) instanceof SendIngFragment);
        State.Order order = lastOrder();

        // Cancelling from the waiting step starts CancelActivity with the order's id and type.
        step(taxi).getView().findViewById(R.id.cancel_con).performClick();
        Intent request = shadowOf(taxi).getNextStartedActivity();
        assertEquals(CancelActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(order.id, request.getLongExtra("orderId", 0));
        assertEquals("taxi", request.getStringExtra("orderType"));
        CancelActivity cancel = started.start(CancelActivity.class, request);
        RecyclerView reasons = cancel.findViewById(com.evterel.common.R.id.eva_recycler);
        waitFor(() -> reasons.findViewHolderForAdapterPosition(0) != null);
        // The first reason is ticked before applying.
        reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(com.evterel.common.R.id.eva_checkbox).performClick();
        cancel.findViewById(com.evterel.common.R.id.cancel_apply).performClick();
        waitFor(cancel::isFinishing);
        // The backend marks the order cancelled and sets it to status 45.
        assertTrue(order.cancelled);
        assertEquals(45, order.status);

        // The cancel screen's result code and intent are handed back; the taxi screen finishes on
        // them.
        shadowOf(taxi).receiveResult(request, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        assertTrue(taxi.isFinishing());
    }
}
