/*
 * A single test method drives the launcher through startup under Robolectric. After each stage,
 * write saves a numbered text dump and PNG of the current screen. The screen counter numbers the
 * files in call order, so their names sort in the order they were taken. Each stage calls waitFor
 * with a condition that already holds, which idles the main looper exactly once.
 */
package com.evterel.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evterel.common.mvp.splash.SplashActivity;
import com.evterel.component.app.XApp;
import com.evterel.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, with the backend stand-in, and does the host's part
 * only: it builds the launcher screen through the Application, answers the permission request as
 * a user tapping Allow, feeds one location fix and lets the looper run. What each screen shows is
 * written to target/screens as text and PNG. Not part of the test suite: run it with
 * `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private final File out = new File("target/screens");
    private int screen;

    @Test
    public void start() throws Exception {
        // Called before the activity is built, so ARouter holds this run's Application and the
        // backend is up.
        AppTest.backend();
        out.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Since the condition already holds, waitFor idles the main looper once and returns,
        // running everything posted so far.
        AppTest.waitFor(() -> true);
        write("launch", activity);

        Dialog permissions = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing is taken as the permission prompt; otherwise
        // the permission steps are skipped.
        if (permissions instanceof AlertDialog && permissions.isShowing()) {
            ((AlertDialog) permissions).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppTest.waitFor(() -> true);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The recorded request grants nothing by itself, so the permissions are granted on the
            // Application and the result is delivered by hand.
            shadowOf(XApp.getInstance()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            AppTest.waitFor(() -> true);
            write("after-allow", activity);
        }

        LocationManager manager = (LocationManager) XApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.8210);
        location.setLongitude(117.2250);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Gives work started on other threads by the fix a second to post its results before the
        // looper runs.
        Thread.sleep(1000);
        AppTest.waitFor(() -> true);
        String started = "";
        // Drains every recorded Intent and keeps only the last one that has a component, so the
        // file name gains "-started-" plus that class name.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) started = "-started-" + next.getComponent().getClassName();
        }
        write("after-fix" + started, activity);
    }

    private void write(String name, Activity activity) throws Exception {
        // The first call yields "01-launch", the second "02-…", in call order.
        String base = String.format("%02d-%s", ++screen, name);
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n" + AppTest.text(decor));
        // Math.max keeps the bitmap at least 1x1, since a decor that has not been laid out reports
        // zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // A dialog draws in its own window, not the activity's decor, so a showing dialog is laid
        // out and drawn onto the same canvas.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog --\n").append(AppTest.text(dialog));
            View window = dialog.getWindow().getDecorView();
            // Four fifths of the bitmap's width: a 1080-pixel bitmap gives the dialog exactly 864
            // pixels, and at most the bitmap's height.
            int width = bitmap.getWidth() * 4 / 5;
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.save();
            // Centres the dialog: with 1080 and 864 the x offset is 108.
            canvas.translate((bitmap.getWidth() - width) / 2f, (bitmap.getHeight() - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // UTF-8 keeps labels outside ASCII intact in the text file.
        Files.write(new File(out, base + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + base + "\n" + text);
    }
}
