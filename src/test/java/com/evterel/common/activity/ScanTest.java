/*
 * Drives the scan screen under Robolectric against the backend reached through AppTest.backend().
 * The first test renders a real QR code into a PNG, returns it through the screen's picture
 * picker, and waits for the scan-buy intent whose "data" extra carries the driver's run. The other
 * tests call handleDecode directly with a decoded Result, then check the dialog, the started view
 * intent or the toast that follows. setUp prepares the backend before building a fresh activity,
 * so each test starts from a newly created screen.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evterel.common.R;
import com.evterel.common.entity.ScanPojo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes setPixel and compress work on real pixel data, so the PNG written
 * below holds a code that can actually be decoded again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    private ScanActivity activity;

    @Before
    public void setUp() {
        backend();
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    @Test
    public void pictureOfDriverCodeOpensScanBuyWithTheDriversRun() throws Exception {
        // The encoded text carries a driverId query parameter, and the assertions below expect the
        // activity to resolve that id through the backend to a driver's run.
        BitMatrix matrix = new QRCodeWriter().encode("https://scanhost-one.example/bus?driverId=42&from=qr",
                BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Copies the module matrix pixel by pixel: a set module becomes opaque black (0xFF000000)
        // and a clear one opaque white (0xFFFFFFFF), giving a 300 by 300 image.
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        // A real file is needed because the picker result hands the activity a file Uri, which the
        // activity then opens and reads.
        File png = File.createTempFile("driver", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Clicking right_text starts the picker; the recorded start is answered with RESULT_OK and
        // the PNG's Uri as data, as a gallery app would answer it.
        activity.findViewById(R.id.right_text).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // A one-element array lets the lambda keep the intent it polled; the wait ends only on an
        // intent that carries the "data" extra, not on any other start.
        Intent[] scanBuy = new Intent[1];
        waitFor(() -> (scanBuy[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && scanBuy[0].hasExtra("data"));
        assertTrue(activity.isFinishing());
        assertEquals("com.garvoza.dzbus.activity.ScanBuyActivity", scanBuy[0].getComponent().getClassName());
        ScanPojo pojo = (ScanPojo) scanBuy[0].getSerializableExtra("data");
        assertEquals("王师傅", pojo.driverName);
        assertEquals("合肥南站", pojo.onStationName);
        assertEquals(4, pojo.stationVos.size());
        assertEquals(7, pojo.scheduleVo.lineId);
        // A positive codeTime on the first backend driver shows that decoding the picture also
        // reached the backend, not only the local screen.
        assertTrue(backend().state.drivers.get(0).codeTime > 0);
    }

    @Test
    public void foreignLinkIsOpenedAfterTheWarning() {
        // The Result has no raw bytes and no result points, and null is passed as the second
        // argument, so only the decoded text can steer the screen.
        activity.handleDecode(new Result("https://elsewhere.example/page", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(text(latestDialog()).contains("安全警告"));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's effect is posted to the main looper; idling runs it before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("elsewhere.example", view.getData().getHost());
    }

    @Test
    public void aLinkNoAppCanOpenIsToldNotThrown() {
        // With activity checking on, starting an intent that nothing resolves throws, so the toast
        // assertion below requires the screen to catch that failure rather than let it escape the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.handleDecode(new Result("weixin://dl/business/?t=abc", null, null, BarcodeFormat.QR_CODE), null);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有可打开该链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textWithoutHostFails() {
        // Text without a host gives only a toast; no dialog or intent is checked.
        activity.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("抱歉,这个无法识别喔~", ShadowToast.getTextOfLatestToast());
    }
}
