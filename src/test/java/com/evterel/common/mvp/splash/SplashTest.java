/*
 * Walks the splash screen through its launch gates: the explanation and request of the
 * permissions, the dialog shown once they are granted, the version check, and a GPS fix that looks
 * up the company and opens the map home screen. launch() grants or withholds PERMISSIONS before
 * the activity is built. Tests that go past the dialog call the presenter's checkUpdate or
 * loadCompany directly. fix() waits for the app to register for GPS before sending a location, and
 * savedCompany() reads back the company the lookup stored in preferences.
 */
package com.evterel.common.mvp.splash;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import com.evterel.common.activity.HomeMapActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Six permissions; the request test compares only their count with what the activity asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE};

    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        // The controller stays null if a test fails before launch, so tearDown guards against
        // that.
        if (controller != null) controller.pause().stop().destroy();
    }

    private SplashActivity launch(boolean granted) {
        Application app = XApp.getInstance();
        // Permissions are granted on the application before setup, so the activity already sees
        // them when it checks at creation.
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    private void clickButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        waitFor(() -> true);
    }

    private static ShadowLocationManager gps() {
        return shadowOf((LocationManager) XApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
    }

    /** A fix of the device, as its GPS reports it once the app listens. */
    private static void fix(double lat, double lng) {
        ShadowLocationManager shadow = gps();
        // simulateLocation reaches only listeners that are already registered, so a location sent
        // before the GPS request exists would be lost.
        waitFor(() -> !shadow.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A 10 m accuracy and the current time make the fix look precise and fresh.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadow.simulateLocation(location);
    }

    private static Intent waitForMain(SplashActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Peeking waits without using up the intent; getNextStartedActivity then takes it, so a
        // later call sees only starts made after this one.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    private static CompanyInfo savedCompany() {
        // With nothing saved, the default "" makes Gson return null, so callers get null rather
        // than an empty company.
        return new Gson().fromJson(XApp.getPreferences().getString("SP_COMPANY_INFO", ""), CompanyInfo.class);
    }

    @Test
    public void launchStopsAtTheTamperCheck() {
        SplashActivity activity = launch(true);
        assertTrue(text(latestDialog()).contains("非法应用"));

        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The positive button on this dialog finishes the screen without starting any other
        // activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreExplainedThenRequested() {
        SplashActivity activity = launch(false);
        assertTrue(text(latestDialog()).contains("权限说明"));

        clickButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);

        shadowOf(XApp.getInstance()).grantPermissions(PERMISSIONS);
        // A zero-filled array means every permission is granted, since PERMISSION_GRANTED is 0;
        // the permissions are also granted on the application first, so any later check agrees
        // with these results.
        int[] results = new int[PERMISSIONS.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        waitFor(() -> text(latestDialog()).contains("非法应用"));
    }

    @Test
    public void refusedPermissionEndsTheLaunch() {
        SplashActivity activity = launch(false);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[PERMISSIONS.length];
        // -1 is PERMISSION_DENIED, so only the first permission is refused; that single refusal is
        // enough to end the launch.
        results[0] = -1;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("未能获得必要权限，即将退出", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheCheckAFixFindsTheCompanyAndOpensHome() {
        SplashActivity activity = launch(true);
        // Calling checkUpdate directly skips the dialog and continues the launch to the version
        // check and then the location step.
        activity.presenter.checkUpdate();
        fix(31.8210, 117.2250);

        Intent main = waitForMain(activity);
        assertEquals(HomeMapActivity.class.getName(), main.getComponent().getClassName());
        CompanyInfo company = savedCompany();
        assertEquals(1, company.id);
        assertEquals("340104", company.adCode);
        assertEquals("0551", company.cityCode);
        // The saved latitude and longitude are the fix's own values, compared within 1e-9.
        assertEquals(31.8210, company.lat, 1e-9);
        assertEquals(117.2250, company.lon, 1e-9);
        assertEquals("蜀山区", company.area);
        assertEquals(1, company.modeType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnservedAreaOpensHomeWithTheDefaultCompany() {
        SplashActivity activity = launch(true);
        activity.presenter.checkUpdate();
        // These coordinates lie outside any company the backend serves, so the screen falls back
        // to company id 0 with a different adCode.
        fix(31.3345, 118.3765);

        waitForMain(activity);
        CompanyInfo company = savedCompany();
        assertEquals(0, company.id);
        assertEquals("340202", company.adCode);
        assertEquals("镜湖区", company.area);
    }

    @Test
    public void lookupsAreGuardedAndRetriedAfterAnError() {
        SplashActivity activity = launch(true);
        // An empty adCode is refused with a toast naming the missing parameter.
        activity.presenter.loadCompany(31.82, 117.22, "", "0551");
        waitFor(() -> "缺少参数adCode".equals(ShadowToast.getTextOfLatestToast()));

        // Two lookups back to back: exactly one start follows and the saved company is the first
        // one (id 1), so the second call is dropped while the first is still running; the earlier
        // refusal did not block this later lookup.
        activity.presenter.loadCompany(31.82, 117.22, "340104", "0551");
        activity.presenter.loadCompany(31.75, 116.51, "341502", "0564");
        waitForMain(activity);
        waitFor(() -> true);
        // waitForMain has already taken the one start, so null here means the second lookup
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, savedCompany().id);
    }

    @Test
    public void aNewerVersionIsOfferedBeforeTheLaunchGoesOn() {
        // A backend versionCode of 2 makes the app see a newer version; the finally block sets it
        // back to 1 so later tests see no update.
        backend().state.version.versionCode = 2;
        try {
            SplashActivity activity = launch(true);
            activity.presenter.checkUpdate();
            waitFor(() -> text(latestDialog()).contains("发现新版本"));
            // No GPS request exists while the update dialog is open, so location only starts after
            // the dialog is answered.
            assertTrue(gps().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

            // The negative button declines the update, and the launch then goes on to the fix and
            // home.
            clickButton(DialogInterface.BUTTON_NEGATIVE);
            fix(31.8210, 117.2250);
            waitForMain(activity);
        } finally {
            backend().state.version.versionCode = 1;
        }
    }
}
