/*
 * Robolectric tests of the home screens against the test backend. They cover the drawer's
 * passenger details and links, the advert pop-up and the reward dialog queued after it, and the
 * name and sex sheet. They also cover the invite share and its reward, the unread marks, and
 * pressing back twice to exit. Most tests log a passenger in, start HomeMapActivity through
 * home(), and use waitFor because the data arrives asynchronously. ARouter debug mode is on in
 * every test, so a route with no registered screen can be checked through its toast instead of a
 * started activity.
 */
package com.evterel.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.PassengerInfoResult;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.common.widget.HomeDialog;
import com.evterel.common.widget.RewardDialog;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.LoadingDialog;
import com.google.gson.Gson;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Uses a wildcard so that the last test can hold a HomeActivity while the others hold a
     * HomeMapActivity.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        backend();
        // ARouter, debuggable, says which path it found no route for
        ARouter.openDebug();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        // The debug flag is static inside ARouter, so it is switched back by reflection to keep it
        // from carrying into other tests.
        Field debuggable = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.set(null, false);
    }

    private HomeMapActivity home() {
        controller = Robolectric.buildActivity(HomeMapActivity.class).setup();
        return (HomeMapActivity) controller.get();
    }

    /**
     * Waits until the newest dialog is of the given type and showing, then returns it cast. An
     * older matching dialog does not count.
     */
    private static <T extends Dialog> T showing(Class<T> type) {
        waitFor(() -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return type.cast(latestDialog());
    }

    /** A route opens its screen once its module registers it; until then ARouter names the path it lacks. */
    private static void assertRoute(String path) {
        // A started activity passes if its class name ends with the path's last segment. For
        // example, "/personal/MyWalletActivity" needs a class name ending in MyWalletActivity.
        Intent started = shadowOf(XApp.getInstance()).getNextStartedActivity();
        if (started != null) {
            assertTrue(started.getComponent().getClassName().endsWith(path.substring(path.lastIndexOf('/') + 1)));
            return;
        }
        // If no activity started, the toast must quote the full path as "Path = [/personal/...]".
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Path = [" + path + "]"));
    }

    @Test
    public void theDrawerShowsThePassengerAndOpensThePersonalScreens() {
        // the middle four digits are masked, though "1311" also stands at the start
        State.Passenger passenger = loggedIn("13113110061");
        HomeMapActivity home = home();
        TextView name = home.findViewById(R.id.drawerTvName);
        waitFor(() -> passenger.name.equals(name.getText().toString()));
        assertEquals("131****0061", ((TextView) home.findViewById(R.id.drawerTvPhone)).getText().toString());

        // Parallel arrays: the drawer entry at each index routes to /personal/ plus the name at
        // the same index.
        int[] items = {R.id.drawerIv, R.id.drawerTvOrderList, R.id.drawerTvWallet, R.id.drawerLlFeedBack,
                R.id.drawerTvInformation, R.id.drawerTvMore};
        String[] paths = {"ThePersonalDataActivity", "MyOrderListActivity", "MyWalletActivity", "FeedBackListActivity",
                "MyNoticeMessageActivity", "SettingActivity"};
        for (int i = 0; i < items.length; i++) {
            // Toasts and started activities are cleared before each click, so assertRoute sees
            // only the result of this click.
            ShadowToast.reset();
            shadowOf(XApp.getInstance()).clearNextStartedActivities();
            home.findViewById(items[i]).performClick();
            assertRoute("/personal/" + paths[i]);
        }
    }

    @Test
    public void theAdvertPopUpOpensItsPageAndTheNewCouponFollowsIt() {
        State.Passenger passenger = loggedIn("13900000062");
        passenger.sex = 1;
        HomeMapActivity home = home();
        HomeDialog adverts = showing(HomeDialog.class);
        // a coupon while the advert shows (the wallet's kind 2, 城际八五折券); the queue tells its
        // dialogs apart by id, the advert's a generated view id, the coupon's its own: not the same
        while (backend().state.coupons.size() + 1 == adverts.getDialogId()) backend().state.grantCoupon(0, 3);
        backend().state.reward(passenger.id, 2, 1, "注册成功");
        // A pause and resume brings the new reward in. The message count of two is awaited next.
        controller.pause().resume();

        ViewPager pager = adverts.getViewPager();
        // Both the message count and the single advert page are awaited before the page is
        // clicked.
        waitFor(() -> home.getMsgCount() == 2 && pager.getChildCount() == 1);
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The advert opens WebActivity with a protocol page URL on the test backend.
        assertEquals(backend().url() + "h5/#/protocol?articleName=advert2", web.getStringExtra("url"));

        // Closing the advert lets the next queued dialog, the reward, show.
        adverts.findViewById(R.id.activity_home_dialog_iv).performClick();
        RewardDialog reward = showing(RewardDialog.class);
        assertTrue(text(reward).contains("注册成功\n8.5折\n城际八五折券\n"));
        ShadowToast.reset();
        shadowOf(XApp.getInstance()).clearNextStartedActivities();
        reward.findViewById(R.id.dialog_tv_action).performClick();
        assertRoute("/personal/SelectCouponActivity");
        // Closing the reward empties the queue, so the count drops to 0.
        reward.findViewById(R.id.dialog_iv).performClick();
        waitFor(() -> home.getMsgCount() == 0);
    }

    @Test
    public void completingNameAndSexUpdatesTheCachedUserInfo() {
        State.Passenger passenger = loggedIn("13900000063");
        HomeMapActivity home = home();
        // the sex sheet waits for the advert pop-up
        HomeDialog adverts = showing(HomeDialog.class);
        // The test waits for the cached user info and for state 1 before it closes the advert and
        // looks for the sheet.
        waitFor(() -> !XApp.getPreferences().getString("userInfo", "").isEmpty() && home.state == 1);
        adverts.findViewById(R.id.activity_home_dialog_iv).performClick();

        BottomSheetDialog sheet = showing(BottomSheetDialog.class);
        ((EditText) sheet.findViewById(R.id.sex_et_name)).setText("张三");
        ((RadioButton) sheet.findViewById(R.id.sex_rb_male)).setChecked(true);
        sheet.findViewById(R.id.sex_bt).performClick();
        waitFor(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Submitting has to update both the cached userInfo JSON and the backend record, whose
        // version becomes 2.
        PassengerInfoResult cached = new Gson().fromJson(XApp.getPreferences().getString("userInfo", ""), PassengerInfoResult.class);
        assertEquals("张三", cached.name);
        assertEquals(1, cached.sex);
        assertEquals("张三", passenger.name);
        assertEquals(2, passenger.version);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void sharingTheInviteEarnsTheInviteReward() {
        State.Passenger passenger = loggedIn("13900000064");
        passenger.sex = 1;
        shadowOf(XApp.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeMapActivity home = home();
        showing(HomeDialog.class).dismiss();

        // Counts the invite-link requests served before the click, so the wait below requires a
        // new one.
        int asked = backend().served("api/v1/public/app/share/invite");
        home.findViewById(R.id.drawerTvInvite).performClick();
        // the share link has come when its loading dialog is gone
        waitFor(() -> backend().served("api/v1/public/app/share/invite") > asked
                && !(latestDialog() instanceof LoadingDialog && latestDialog().isShowing()));
        ShadowToast.reset();
        // The share entry whose app is absent answers with a toast instead of leaving the screen.
        shareSheet().findViewById(R.id.lin_weixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // back from the share
        controller.pause().resume();
        RewardDialog reward = showing(RewardDialog.class);
        assertTrue(text(reward).contains("邀请好友成功\n5.0元\n通用五元券\n"));
        // the coupon is the wallet's, and it does not pop up again
        assertEquals(1, passenger.announcedCoupons.size());
    }

    /**
     * Finds the share sheet by its lin_weixin view rather than by its type, and takes the first
     * one still showing.
     */
    private static Dialog shareSheet() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.lin_weixin) != null) return dialog;
        }
        throw new AssertionError("no share sheet");
    }

    @Test
    public void theDrawerMarksUnreadNoticesAndAnsweredFeedback() {
        State.Passenger passenger = loggedIn("13900000065");
        // all but the newest of the company's notices seen; a feedback answered, not yet read
        long newest = 0;
        // Example: notice ids up to 3 give a seen mark of 2, which leaves one unread, and the
        // badge must show that as 1.
        for (State.Notice notice : backend().state.notices) newest = Math.max(newest, notice.id);
        backend().state.noticesSeen.put(passenger.id, newest - 1);
        State.Feedback feedback = new State.Feedback();
        // Gives the feedback the next id after the existing feedbacks.
        feedback.id = backend().state.feedbacks.size() + 1;
        feedback.passengerId = passenger.id;
        feedback.content = "司机绕路";
        feedback.status = 2;
        feedback.replyContent = "已核实并退还差价";
        feedback.isRead = 1;
        backend().state.feedbacks.add(feedback);
        HomeMapActivity home = home();
        TextView unread = home.findViewById(R.id.drawerTvInformationCount);
        // The badge and the feedback mark appear only after the screen's requests return, so the
        // test waits for both.
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
        waitFor(() -> home.findViewById(R.id.drawerIvFeedBack).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // Uses HomeActivity with no login, unlike the other tests.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity home = controller.get();
        home.onBackPressed();
        // The first back press only shows this toast and keeps the screen open. A second press
        // right after finishes it. The two-second window itself is not timed here.
        assertEquals("再次点击退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
