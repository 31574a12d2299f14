package com.evterel.testing;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.app.XApp;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.State;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in of this process (started on a free port, the app
 * pointed at it) and waiting for the app's replies, which arrive on the main looper.
 */
public class AppTest {

    /**
     * The backend of this process. A device runs one Application per process, and ARouter keeps
     * the one it was started with; Robolectric makes one per test, so ARouter is handed this one.
     */
    public static Backend backend() {
        try {
            Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, XApp.getInstance());
            return Backend.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A passenger logged in on the backend, and the app holding what its login saves. The company
     * is the one of the seed's first area. The system binds Paho's push service for a logged-in
     * app: here the host does it.
     */
    public static State.Passenger loggedIn(String phone) {
        Application app = XApp.getInstance();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent()));
        State.Passenger passenger = backend().state.login(phone);
        XApp.getEditor().putLong("driverId", passenger.id).putBoolean("isLogin", true)
                .putString("sp_token", passenger.token).putString("passenger_name", passenger.name)
                .putString("passenger_phone", phone)
                .putString("SP_COMPANY_INFO", "{\"id\":1,\"area\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}")
                .apply();
        return passenger;
    }

    /** The driver's side, as a tester plays it: a status posted to one of the backend's admin paths; its reply. */
    public static String postStatus(String path, int status) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend().url() + path).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("status=" + status).getBytes(StandardCharsets.UTF_8));
            }
            return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All the text a view shows, its children's included. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String text(Dialog dialog) {
        return text(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
