package com.evterel.component.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evterel.common.activity.HomeMapActivity;
import com.evterel.component.AppConfig;
import com.evterel.component.app.XApp;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final List<String> changes = new ArrayList<>();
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
    /** The clock of the presenter's waits before asking for the config and checking the topic. */
    private final TestScheduler clock = new TestScheduler();
    private ActivityController<HomeMapActivity> home;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        // The system binds Paho's service for the app: here the host does it.
        Application app = XApp.getInstance();
        MqttService service = Robolectric.setupService(MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
        MessageReceiver.getInstance().addObserver(observer);
    }

    @After
    public void tearDown() {
        MessageReceiver.getInstance().deleteObserver(observer);
        if (home != null) home.pause().stop().destroy();
        waitFor(() -> !MqttManager.getInstance().isConnected());
        RxJavaHooks.reset();
    }

    /** Lets the presenter's clock run, a second at a time, until the condition holds. */
    private void tick(BooleanSupplier condition) {
        waitFor(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }

    private State.Passenger connect() {
        State.Passenger passenger = loggedIn("13800000001");
        home = Robolectric.buildActivity(HomeMapActivity.class).setup();
        tick(() -> MqttManager.getInstance().isConnected());
        waitFor(() -> backend().pushClients().contains("passenger-" + passenger.id));
        return passenger;
    }

    @Test
    public void anOrderMessageReachesTheObserversAfterLogin() throws Exception {
        State.Passenger passenger = connect();
        Thread.sleep(300);
        backend().push(passenger.id, "{\"msg\":\"statusChange\",\"data\":{\"orderId\":12,\"status\":20,\"serviceType\":\"special\"}}");
        waitFor(() -> changes.contains("12 20 special"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) XApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals("司机已到达指定地点,请您尽快上车",
                notifications.getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void aConnectionTheBrokerLostIsMadeAgainAtTheTopicCheck() {
        State.Passenger passenger = connect();
        backend().dropPush(passenger.id);
        waitFor(() -> !MqttManager.getInstance().isConnected());

        tick(() -> MqttManager.getInstance().isConnected());
    }

    @Test
    public void noConnectionWithoutLogin() {
        AppConfig.MQTT_TOPIC = "/trip/passenger/passenger";
        MqttManager.getInstance().creatConnect();
        waitFor(() -> true);
        assertFalse(MqttManager.getInstance().isConnected());
    }
}
