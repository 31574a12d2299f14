/*
 * Creates a special-car order through ZhuancheModel against the in-process backend and moves it to
 * status 30 through the admin path. It then opens FeeDetailActivity for that order and reads the
 * whole window's text. The fee lines are checked against the price rule worked out in the test's
 * comments. setUp logs in before the order is made, and tearDown destroys the controller the test
 * built.
 */
package com.quanora.zhuanche;

import android.content.Intent;

import com.evterel.component.app.XApp;
import com.quanora.zhuanche.activity.FeeDetailActivity;
import com.quanora.zhuanche.mvp.ZhuancheModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.postStatus;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * The fee breakdown of a finished special-car order (FeeDetailActivity with the order's id, as
 * the trip's finish and running steps open it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w400dp-h1600dp")
public class FeeDetailTest {

    /**
     * Kept in a field so tearDown can destroy the activity even when an assertion fails.
     */
    private ActivityController<FeeDetailActivity> controller;

    @Before
    public void setUp() {
        backend();
        loggedIn("13800000007");
    }

    @After
    public void tearDown() {
        // The check matters when the test fails before the activity is built.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void aFinishedOrderShowsItsFeesByThePriceRuleLessTheCoupon() throws Exception {
        // 6.2 km and 15 minutes with the comfort model (10 yuan for 3 km, 2.5 a km, 0.5 a minute)
        String route = "[{\"latitude\":31.82,\"longitude\":117.223,\"address\":\"天鹅湖\",\"sort\":0,\"type\":1},"
                + "{\"latitude\":31.8697,\"longitude\":117.2934,\"address\":\"逍遥津公园\",\"sort\":1,\"type\":3}]";
        // A one-element array lets the subscriber lambda write the new id back.
        long[] orderId = {0};
        // The 15 and the 6.2 here are the minutes and kilometres of the comment above, and 20.5
        // equals the amount the screen must show after the coupon.
        new ZhuancheModel(XApp.getInstance()).createOrder(System.currentTimeMillis() / 1000, 20.5, 11, 1, 0, 0,
                101, XApp.getPreferences().getLong("driverId", 0), "乘客", route, "13800000007", false, 15, 6.2, 0)
                .subscribe(id -> orderId[0] = id);
        // The create runs asynchronously; the id is nonzero once the subscriber has received it.
        waitFor(() -> orderId[0] != 0);
        // Status 10 and then 30 take the order to the state the fee screen is opened in; unlike in
        // ZhuancheTest, the replies are not checked here.
        admin(orderId[0], 10);
        admin(orderId[0], 30);

        // The fee screen is opened for the finished order with isFinish set.
        controller = Robolectric.buildActivity(FeeDetailActivity.class, new Intent(XApp.getInstance(), FeeDetailActivity.class)
                .putExtra("isFinish", true).putExtra("orderId", orderId[0])).setup();
        String[] shown = {""};
        // The text is assigned inside the condition, so the assertions and their messages use what
        // was shown when 计价规则 appeared.
        waitFor(() -> (shown[0] = text(controller.get().getWindow().getDecorView())).contains("计价规则"));
        // 10 + 3.2 km x 2.5 + 15 min x 0.5 = 25.50; the new passenger's 5 yuan coupon leaves 20.50
        assertTrue(shown[0], shown[0].contains("舒适型"));
        // Each contains check is against the whole window's text, so a pair proves only that both
        // strings appear, not that they share a row.
        assertTrue(shown[0], shown[0].contains("起步价") && shown[0].contains("10.00元"));
        // The start price covers the first 3 km, so 6.2 − 3 = 3.2 km are charged at 2.5: 3.2 × 2.5
        // = 8.00.
        assertTrue(shown[0], shown[0].contains("里程费") && shown[0].contains("8.00元"));
        // 15 minutes × 0.5 = 7.50.
        assertTrue(shown[0], shown[0].contains("时长费") && shown[0].contains("7.50元"));
        // The coupon appears as a negative line.
        assertTrue(shown[0], shown[0].contains("新人专车券") && shown[0].contains("-5.00元"));
        // 10.00 + 8.00 + 7.50 = 25.50, and 25.50 − 5.00 = 20.50.
        assertTrue(shown[0], shown[0].contains("20.50"));
    }

    private void admin(long orderId, int status) {
        // Moves the order on through the special car's admin path; the reply is ignored.
        postStatus("admin/order/" + orderId + "/status", status);
    }
}
