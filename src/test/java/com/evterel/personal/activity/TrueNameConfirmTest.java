/*
 * Checks the real-name form. The test opens it as the unconfirmed case, fills in the name and ID
 * number, and adds the front photo from the picker and the back photo from the camera. Each photo
 * is uploaded when it is chosen. Confirming is allowed only once both uploads have answered.
 * Success is checked in the activity's result, in the backend state and through a direct request
 * to the confirmation endpoint. Missing input is refused in order (name, front, back) and never
 * reaches the registration endpoint.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.evterel.personal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrueNameConfirmTest {

    private ActivityController<TrueNameConfirmActivity> controller;
    private TrueNameConfirmActivity activity;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        // Every test calls open, which assigns the controller this teardown needs.
        controller.pause().stop().destroy();
    }

    /** Opened from settings while not confirmed, as SettingActivity sends it. */
    private void open(String phone) {
        loggedIn(phone);
        // The "noConfirm" extra puts the form in the state it has when opened for an unconfirmed
        // passenger.
        controller = Robolectric.buildActivity(TrueNameConfirmActivity.class,
                new Intent().putExtra("confirmYorN", "noConfirm")).setup();
        activity = controller.get();
    }

    /** A tap on a photo area opens the pop-up; its entry starts the picker or the camera. */
    private Intent pick(int area, int entry) {
        activity.findViewById(area).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // The intent the tapped entry started; the test answers it with a result.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Each upload shows a progress dialog until its answer, with the stored key, has been read. */
    private static boolean answered() {
        // This is also true when no dialog was ever shown. Callers therefore also wait for the
        // upload count to grow.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    private static Uri picture() throws Exception {
        // A real PNG file on disk gives the picker's result a URI that can be read back. The file
        // is removed when the JVM exits.
        File file = File.createTempFile("idcard", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void nameNumberAndBothPhotosConfirmTheRealName() throws Exception {
        open("13900000203");
        // A baseline, so that the wait below counts only this form's two uploads.
        int uploads = backend().state.uploads.size();
        ((EditText) activity.findViewById(R.id.name)).setText("李雷");
        ((EditText) activity.findViewById(R.id.id_card_number)).setText("11010519491231002X");

        Intent gallery = pick(R.id.front_ly, R.id.choose_photo);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent camera = pick(R.id.back_ly, R.id.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Both photo views must be showing once the two results are in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.front_img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_img).getVisibility());
        // both photos go up with the upload token, as the avatar does
        waitFor(() -> backend().state.uploads.size() >= uploads + 2 && answered());

        // Confirming only after both uploads have answered means the stored keys are filled in.
        activity.findViewById(R.id.confirm).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("已认证", shadowOf(activity).getResultIntent().getStringExtra("REAL_NAME_CONFIRM"));

        // What settings reads on its return: the profile's status, and the submission itself.
        State.Passenger passenger = backend().state.passengerOf("13900000203");
        // Status 2 is what a confirmed submission leaves; the unconfirmed case below expects 1.
        assertEquals(2, backend().state.realNameStatus(passenger.id));
        // The submitted front and back keys must be keys of stored uploads.
        assertTrue(backend().state.uploads.containsKey(backend().state.realNames.get(passenger.id).frontPic));
        assertTrue(backend().state.uploads.containsKey(backend().state.realNames.get(passenger.id).backPic));
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(backend().url() + "api/v1/passenger/realName/isConfirmed").header("token", passenger.token).build()).execute()) {
            String body = response.body().string();
            // The 18-character number comes back masked: the first four, ten stars and the last
            // four, "1101", stars, then "002X".
            assertTrue(body, body.contains("\"code\":1") && body.contains("李雷") && body.contains("1101**********002X"));
        }
    }

    @Test
    public void missingNameOrPhotoIsRefusedBeforeAnyRequest() throws Exception {
        open("13900000204");
        // Request baseline for the registration endpoint; it must not grow in this test.
        int before = backend().served("api/v1/passenger/realName/registration");
        activity.findViewById(R.id.confirm).performClick();
        // With nothing filled in, the name is checked first.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.name)).setText("韩梅梅");
        ((EditText) activity.findViewById(R.id.id_card_number)).setText("11010519491231002X");
        activity.findViewById(R.id.confirm).performClick();
        // With the name and number filled in, a missing front photo is refused next.
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());

        int uploads = backend().state.uploads.size();
        shadowOf(activity).receiveResult(pick(R.id.front_ly, R.id.choose_photo), Activity.RESULT_OK, new Intent().setData(picture()));
        // the front counts once its upload has answered with the stored key
        waitFor(() -> backend().state.uploads.size() > uploads && answered());
        activity.findViewById(R.id.confirm).performClick();
        // With the front uploaded, the missing back photo is what refuses the confirm.
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        // One turn through waitFor before the request count is compared.
        waitFor(() -> true);
        assertEquals(before, backend().served("api/v1/passenger/realName/registration"));
        // Status 1 is what remains when nothing has been submitted.
        assertEquals(1, backend().state.realNameStatus(backend().state.passengerOf("13900000204").id));
    }
}
