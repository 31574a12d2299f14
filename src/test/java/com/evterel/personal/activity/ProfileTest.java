/*
 * Checks the profile screen against the backend's record of the logged-in passenger. setUp logs in
 * before every test, but the screen is opened by each test, so a test can change the saved login
 * first. Edits go through the name screen, the gender pop-up and the camera, and each is checked
 * in the passenger's backend state. The profile must have loaded its version before any edit is
 * allowed; one test checks the case where that version never arrives.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.component.app.XApp;
import com.evterel.personal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen, opened from the drawer's avatar, and the name screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private State.Passenger passenger;
    /**
     * Assigned by open, which every test calls, because tearDown uses it.
     */
    private ActivityController<ThePersonalDataActivity> controller;
    private ThePersonalDataActivity profile;

    @Before
    public void setUp() {
        backend();
        passenger = loggedIn("13900000016");
    }

    private void open() {
        controller = Robolectric.buildActivity(ThePersonalDataActivity.class).setup();
        profile = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String shown(int id) {
        // Reads the current text of a profile field, so waits can poll it until loaded data
        // appears.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void nameChangeReachesTheBackendAndTheProfile() {
        open();
        // The name appearing means the profile has loaded, and with it the version read next.
        waitFor(() -> shown(R.id.pd_name).equals(passenger.name));
        int version = passenger.version;

        profile.findViewById(R.id.change_name_ly).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // The name screen receives the version the profile loaded; the update below raises it by
        // one.
        assertEquals(version, intent.getIntExtra("version", 0));
        ActivityController<NameActivity> nameController = Robolectric.buildActivity(NameActivity.class, intent).setup();
        NameActivity name = nameController.get();
        EditText edit = name.findViewById(R.id.et_name);
        assertEquals(passenger.name, edit.getText().toString());
        // an emoji is taken out as it is typed
        edit.setText("李四\uD83D\uDE00");
        assertEquals("李四", edit.getText().toString());
        name.findViewById(R.id.name_bt).performClick();
        waitFor(name::isFinishing);
        nameController.pause().stop().destroy();

        assertEquals("李四", passenger.name);
        assertEquals(version + 1, passenger.version);
        // Pausing and resuming makes the profile show the new name.
        controller.pause().resume();
        waitFor(() -> shown(R.id.pd_name).equals("李四"));
    }

    @Test
    public void anEmergencyContactWithoutANameShowsOnlyItsPhone() {
        passenger.urgentPhone = "13911112222";
        open();
        waitFor(() -> shown(R.id.pd_name).equals(passenger.name));
        // With no contact name, only the phone number is shown, inside the parentheses.
        assertEquals("(13911112222)", shown(R.id.pd_contacts));
    }

    @Test
    public void genderPopupUpdatesTheBackend() {
        open();
        // The passenger starts out as 保密.
        waitFor(() -> shown(R.id.pd_gentle).equals("保密"));
        profile.findViewById(R.id.change_gentle_ly).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_gentle_woman).performClick();
        waitFor(() -> shown(R.id.pd_gentle).equals("女"));
        // The woman entry stores sex 2.
        assertEquals(2, passenger.sex);
        assertEquals("性别更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editsAreRefusedBeforeTheVersionIsKnown() {
        // The saved login has gone stale: the profile does not load, its version stays unknown.
        XApp.getEditor().putString("sp_token", "stale").apply();
        open();
        waitFor(() -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.change_name_ly).performClick();
        // Runs the work queued on the main thread, so the refusal's toast and finish have happened
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("数据获取失败,请重试"));
        assertTrue(profile.isFinishing());
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void cameraPictureIsUploadedAndBecomesTheAvatar() {
        open();
        // The upload needs the loaded version and an upload token first, so all three are awaited
        // before the photo is taken.
        waitFor(() -> passenger.version > 0 && !backend().state.uploadTokens.isEmpty()
                && shown(R.id.pd_name).equals(passenger.name));
        profile.findViewById(R.id.imv_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // A 40×40 picture of one color, returned in the "data" extra the way the camera returns
        // one.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        waitFor(() -> passenger.avatar != null);
        // The avatar is saved as an upload key with the "icon_" prefix, and that key finds the
        // stored bytes.
        assertTrue(passenger.avatar.startsWith("icon_"));
        byte[] stored = backend().state.uploads.get(passenger.avatar);
        assertTrue(stored.length > 0);
        // The stored file starts with the PNG signature, so the picture was encoded as PNG before
        // upload.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(stored, 4));
    }
}
