/*
 * Drives the passenger login flow screen by screen with Robolectric against an in-process Backend,
 * and reads that backend's captcha, SMS and passenger state to know what to type and what to
 * expect. A test starts at LoginActivity, and identify() carries it to the IdentifyCodeActivity
 * that the login screen starts. sendSms() then passes the ImageCodeActivity captcha step, and
 * login() submits an SMS code. The tests then check started intents, toasts, dialogs and
 * SharedPreferences. Every read of backend.state holds that object's monitor.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evterel.common.CommonHelper;
import com.evterel.common.R;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.Backend;
import backend.State;

import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fetched again before every test; the helpers below lock on its state object before reading
     * captchas, SMS codes or passengers.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = com.evterel.testing.AppTest.backend();
        // A company with id 1 must be stored, or the next-step button only shows the
        // no-service-area toast and starts nothing; loginScreenRules removes it to prove this.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1}").apply();
    }

    @Test
    public void logsInWithCaptchaAndSms() {
        IdentifyCodeActivity identify = identify("13800000001");
        sendSms(identify);
        login(identify, sms("13800000001"));

        // The login request completes asynchronously, so waitStarted polls until the home screen
        // intent appears instead of reading it at once.
        Intent home = waitStarted(identify);
        assertEquals(CommonHelper.getMainActivityClass().getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        State.Passenger passenger = passenger("13800000001");
        SharedPreferences prefs = XApp.getPreferences();
        // The passenger's id is saved under the key "driverId"; the test pins that key as the app
        // writes it.
        assertEquals(passenger.id, prefs.getLong("driverId", 0));
        assertEquals(passenger.token, prefs.getString("sp_token", ""));
        assertEquals("13800000001", prefs.getString("passenger_phone", ""));
        assertTrue(prefs.getBoolean("isLogin", false) && prefs.getBoolean("SP_PAY_BALANCE", false));
    }

    @Test
    public void loginScreenRules() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.service_tv).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The service link opens WebActivity on the passenger-login protocol article rather than a
        // native screen.
        assertTrue(web.getStringExtra("url").contains("articleName=passengerLogin"));

        ((TextView) login.findViewById(R.id.input_mobile_et)).setText("1380000");
        // Seven digits fail the length check before any request, so the toast is set synchronously
        // and needs no waitFor.
        login.findViewById(R.id.next_step_btn).performClick();
        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());

        XApp.getEditor().remove("SP_COMPANY_INFO").apply();
        ((TextView) login.findViewById(R.id.input_mobile_et)).setText("13800000002");
        login.findViewById(R.id.next_step_btn).performClick();
        assertEquals("该地暂无服务区域,无法登录", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity consumed the WebActivity intent earlier, so null here means the
        // refused 11-digit attempt started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongCaptchaReloadsImage() {
        IdentifyCodeActivity identify = identify("13800000003");
        identify.findViewById(R.id.get_identify_code_tv).performClick();
        // Snapshot taken after the image screen is requested but before it is built, so the
        // captcha it loads on create counts as new.
        Set<String> seen = captchaKeys();
        ImageCodeActivity image = Robolectric.buildActivity(ImageCodeActivity.class,
                shadowOf(identify).getNextStartedActivity()).setup().get();
        newCaptcha(seen);
        // The snapshot is refreshed to include the first captcha, so the newCaptcha call after the
        // error only succeeds once a second image was loaded.
        seen = captchaKeys();
        ((TextView) image.findViewById(R.id.input_code)).setText("0000");

        waitFor(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        newCaptcha(seen);
        assertFalse(image.isFinishing());
        assertEquals("", text(image.findViewById(R.id.input_code)));
    }

    @Test
    public void wrongSmsCodeSavesNothing() {
        IdentifyCodeActivity identify = identify("13800000004");
        sendSms(identify);
        String sms = sms("13800000004");
        // Changes only the first digit, so the code keeps its length but can never match: "123456"
        // becomes "923456" and "987654" becomes "087654".
        login(identify, (sms.charAt(0) == '9' ? "0" : "9") + sms.substring(1));

        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed SMS check creates no passenger, stores no token and starts no screen.
        assertNull(passenger("13800000004"));
        assertFalse(XApp.getPreferences().contains("sp_token"));
        assertNull(shadowOf(identify).getNextStartedActivity());
    }

    @Test
    public void alreadyLoggedInAsksFirst() {
        // A passenger already holding a token under this phone makes the backend treat the account
        // as logged in elsewhere.
        State.Passenger elsewhere = new State.Passenger();
        elsewhere.id = 900;
        elsewhere.phone = "13800000005";
        elsewhere.name = "乘客0005";
        elsewhere.token = "token-elsewhere";
        // Added under the same lock the backend state is read with everywhere else in this class.
        synchronized (backend.state) {
            backend.state.passengers.add(elsewhere);
        }
        IdentifyCodeActivity identify = identify("13800000005");
        sendSms(identify);
        login(identify, sms("13800000005"));

        waitFor(() -> latestDialog() != null && text(latestDialog()).contains("当前账号已经登录,是否继续登录?"));
        // Nothing starts until the dialog is confirmed, and the latest toast is still the SMS-sent
        // one, so no error toast was shown either.
        assertNull(shadowOf(identify).getNextStartedActivity());
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitStarted(identify);
        // The same object held in backend.state is checked: confirming gives it a fresh token, and
        // that new token is what ends up in the preferences.
        assertNotEquals("token-elsewhere", elsewhere.token);
        assertEquals(elsewhere.token, XApp.getPreferences().getString("sp_token", ""));
    }

    /** The login screen with the phone typed in, then the code screen that it opens. */
    private IdentifyCodeActivity identify(String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.input_mobile_et)).setText(phone);
        login.findViewById(R.id.next_step_btn).performClick();
        // Robolectric does not launch the started intent, so the code screen is built from it by
        // hand.
        return Robolectric.buildActivity(IdentifyCodeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** "获取验证码", the captcha read from the backend typed in, the result handed back. */
    private void sendSms(IdentifyCodeActivity identify) {
        identify.findViewById(R.id.get_identify_code_tv).performClick();
        Intent request = shadowOf(identify).getNextStartedActivity();
        // Keys captured before the image screen exists, so newCaptcha picks exactly the captcha
        // this screen requests.
        Set<String> seen = captchaKeys();
        ImageCodeActivity image = Robolectric.buildActivity(ImageCodeActivity.class, request).setup().get();
        ((TextView) image.findViewById(R.id.input_code)).setText(newCaptcha(seen));
        // A correct captcha makes the image screen finish by itself; the wait also covers its
        // asynchronous check.
        waitFor(image::isFinishing);
        // Robolectric does not deliver activity results, so the image screen's result is passed to
        // the code screen by hand, which then requests the SMS.
        shadowOf(identify).receiveResult(request, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        // The code button turning into a seconds countdown shows that the SMS request succeeded
        // and a code now sits in smsCodes.
        waitFor(() -> text(identify.findViewById(R.id.get_identify_code_tv)).endsWith(" s\n"));
    }

    /**
     * Only types and taps; callers wait for the outcome they expect, such as a started screen, a
     * toast or a dialog.
     */
    private void login(IdentifyCodeActivity identify, String sms) {
        ((TextView) identify.findViewById(R.id.identify_code_et)).setText(sms);
        identify.findViewById(R.id.login_btn).performClick();
    }

    /**
     * Copied into a new set so the snapshot stays fixed while the backend keeps adding captchas.
     */
    private Set<String> captchaKeys() {
        synchronized (backend.state) {
            return new HashSet<>(backend.state.captchas.keySet());
        }
    }

    /** The code of a captcha image that the screen loaded after the ones seen. */
    private String newCaptcha(Set<String> seen) {
        // A one-element array lets the lambda store its find; it stays null until a captcha whose
        // key is not in seen exists.
        String[] code = new String[1];
        waitFor(() -> {
            synchronized (backend.state) {
                // Keeps the value of the last unseen key met during iteration, so if several new
                // captchas exist, which one wins depends on the map's order.
                backend.state.captchas.forEach((key, value) -> code[0] = seen.contains(key) ? code[0] : value);
            }
            return code[0] != null;
        });
        return code[0];
    }

    /**
     * Returns null when no code was ever sent to this phone.
     */
    private String sms(String phone) {
        synchronized (backend.state) {
            return backend.state.smsCodes.get(phone);
        }
    }

    /**
     * Null when the backend holds no account for the phone, which wrongSmsCodeSavesNothing relies
     * on.
     */
    private State.Passenger passenger(String phone) {
        synchronized (backend.state) {
            return backend.state.passengerOf(phone);
        }
    }

    private static Intent waitStarted(Activity activity) {
        // peek polls without consuming; the following get consumes the intent, so later null
        // checks see only screens started afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
