/*
 * Checks logging out from the settings screen. After confirming in the dialog, it waits until the
 * app reports no login. It then checks that the backend dropped the token, the saved id and token
 * are cleared and the home map screen was started.
 */
package com.evterel.personal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (from the drawer): logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private ActivityController<SettingActivity> controller;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void logoutClearsTheSavedLoginAndGoesHome() {
        // The login gives the passenger a backend token, and logging out must clear it.
        State.Passenger passenger = loggedIn("13900001601");
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();

        setting.findViewById(R.id.login_out).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out finishes asynchronously, so the checks below wait for the login flag to
        // drop.
        waitFor(() -> !EmUtil.getIsLogin());

        assertNull(passenger.token);
        assertEquals(0, EmUtil.getPasId());
        // The token is read with an empty default, so either a missing key or an empty value
        // passes.
        assertEquals("", XApp.getPreferences().getString("sp_token", ""));
        Intent home = shadowOf(setting).getNextStartedActivity();
        assertEquals("com.evterel.common.activity.HomeMapActivity", home.getComponent().getClassName());
    }
}
