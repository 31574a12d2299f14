/*
 * Exercises the MQTT push path: once a passenger is logged in, opening the map home screen makes
 * the app fetch the broker config, connect as "passenger-" plus the passenger id, and subscribe.
 * Messages the backend pushes reach MessageReceiver observers, and this test's observer records
 * them in changes. The presenter's timed waits run on RxJava's computation scheduler, which setUp
 * replaces with a TestScheduler that tick() advances one second per poll. The backend's served()
 * counts for the CONFIG and CHECK paths show whether the app fetched its config again. tearDown
 * removes the observer, destroys the screen, waits for the disconnect and resets the hooks, since
 * MqttManager is a singleton shared by every test.
 */
package com.evterel.component.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evterel.common.activity.HomeMapActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.State;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final List<String> changes = new ArrayList<>();
    /**
     * Status changes are recorded as "orderId status serviceType" and driver moves as "orderId at
     * lat,lng", so assertions can look for a single string.
     */
    private final OrderChangeObserver observer = new OrderChangeObserver() {
        @Override
        public void onOrderStatusChange(long orderId, int status, String serviceType) {
            changes.add(orderId + " " + status + " " + serviceType);
        }

        @Override
        public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {
            changes.add(orderId + " at " + lat + "," + lng);
        }
    };
    /**
     * Path prefixes passed to backend().served(), which returns how many requests were served on
     * them.
     */
    private static final String CONFIG = "api/v1/public/app/mqtt/config";
    private static final String CHECK = "api/v1/mqtt/connections/passenger-";

    /** The clock of the presenter's waits before asking for the config and checking the topic. */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<HomeMapActivity> home;

    @Before
    public void setUp() {
        backend();
        // Every computation-scheduler timer now waits on the virtual clock, so nothing fires until
        // tick() advances it; RxJavaHooks.reset() in tearDown undoes this.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        MessageReceiver.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        MessageReceiver.getInstance().deleteObserver(observer);
        if (home != null) home.pause().stop().destroy();
        // The connection outlives the activity, so tearDown waits for it to close before the next
        // test connects.
        waitFor(() -> !MqttManager.getInstance().isConnected());
        RxJavaHooks.reset();
    }

    /** Lets the presenter's clock run, a second at a time, until the condition holds. */
    private void tick(BooleanSupplier condition) {
        // Each poll moves the virtual clock by one second before testing the condition, so the
        // presenter's delays pass only as fast as waitFor polls.
        waitFor(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    private State.Passenger connect(String phone) {
        State.Passenger passenger = loggedIn(phone);
        home = Robolectric.buildActivity(HomeMapActivity.class).setup();
        // After the client reports a connection, the wait on pushClients makes sure the backend
        // also lists the connection before the caller pushes anything.
        tick(() -> MqttManager.getInstance().isConnected());
        waitFor(() -> backend().pushClients().contains("passenger-" + passenger.id));
        return passenger;
    }

    @Test
    public void anOrderMessageReachesTheObserversAfterLogin() {
        State.Passenger passenger = connect("13800000001");
        // the app subscribes once its connection is made: the backend pushes until it hears
        long[] pushed = {0};
        // A message sent before the subscription is in place is lost, so the backend pushes again
        // every 500 ms until the observer records it; pushed[0] starts at 0, so the first poll
        // pushes at once.
        waitFor(() -> {
            if (System.currentTimeMillis() - pushed[0] > 500) {
                pushed[0] = System.currentTimeMillis();
                backend().push(passenger.id, "{\"msg\":\"statusChange\",\"data\":{\"orderId\":12,\"status\":20,\"serviceType\":\"special\"}}");
            }
            return changes.contains("12 20 special");
        });
        // handed on inside the app alone
        for (Intent sent : shadowOf(XApp.getInstance()).getBroadcastIntents()) {
            if (MqttManager.MQTT_MSG.equals(sent.getAction())) assertEquals(XApp.getInstance().getPackageName(), sent.getPackage());
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) XApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // "android.text" is the notification's text extra; status 20 of the pushed message yields
        // this text.
        assertEquals("司机已到达指定地点,请您尽快上车",
                notifications.getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void theTopicCheckKeepsAListedConnection() {
        connect("13800000003");
        // The counts are taken after connecting; after one more topic check has been served, an
        // unchanged config count and a live connection show that a listed connection is kept
        // without fetching the config again.
        int configs = backend().served(CONFIG);
        int checks = backend().served(CHECK);
        tick(() -> backend().served(CHECK) > checks);
        waitFor(() -> true);
        assertEquals(configs, backend().served(CONFIG));
        assertTrue(MqttManager.getInstance().isConnected());
    }

    @Test
    public void aConnectionTheBrokerDoesNotListIsMadeAgain() {
        State.Passenger passenger = loggedIn("13800000002");
        // the app connects under another passenger's id than the one the backend knows it by
        XApp.getEditor().putLong("driverId", passenger.id + 100).apply();
        int configs = backend().served(CONFIG);
        int checks = backend().served(CHECK);
        home = Robolectric.buildActivity(HomeMapActivity.class).setup();
        tick(() -> backend().served(CHECK) > checks);
        // More than configs + 1 means at least two config requests after the snapshot: the first
        // connect and the reconnect after the failed check.
        tick(() -> backend().served(CONFIG) > configs + 1);
    }

    @Test
    public void aConnectWhileConnectingIsRefused() {
        connect("13800000005");
        // release() drops the connected instance; two creatConnect calls in a row then make the
        // second find a connect already in progress and log "isConnecting".
        MqttManager.release();
        MqttManager.getInstance().creatConnect();
        MqttManager.getInstance().creatConnect();
        assertTrue(ShadowLog.getLogsForTag("MqttManager").stream().anyMatch(log -> "isConnecting".equals(log.msg)));
    }

    @Test
    public void noConnectionWithoutLogin() {
        // Only the topic is set and no passenger has logged in; AppConfig.MQTT_TOPIC is static and
        // is not set back after this test.
        AppConfig.MQTT_TOPIC = "/trip/passenger/passenger";
        MqttManager.getInstance().creatConnect();
        waitFor(() -> true);
        assertFalse(MqttManager.getInstance().isConnected());
    }
}
