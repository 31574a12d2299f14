/*
 * Robolectric tests of the security centre for an order in progress, checked against the test
 * backend. Each test logs a passenger in, adds an order with a driver and status 25, and builds
 * the dialog on a plain screen. The tests check the share sheet's SMS text and link, the page the
 * link serves, and the toast from a share entry whose app is absent. They also check the police
 * screen's dial intent and the report it sends to the backend.
 */
package cn.brarotia.hf.securitycenter;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import cn.brarotia.hf.securitycenter.activity.CallPoliceActivity;
import cn.brarotia.hf.securitycenter.dialog.CusBottomSheetDialog;
import cn.brarotia.hf.securitycenter.dialog.SecurityDialog;
import cn.brarotia.hf.securitycenter.entity.SecOrderInfo;

import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security centre during a running special-car trip, opened as the trip screens open it: they
 * build a SecurityDialog with the order, then show it or go straight to the police screen. The
 * trip screens are not in the build yet, so a plain screen stands for them here.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCentreTest {

    /**
     * The screen the dialogs attach to, built in setUp and destroyed in tearDown.
     */
    private ActivityController<AppCompatActivity> trip;
    /**
     * Only the police test builds this screen, hence the null check in tearDown.
     */
    private ActivityController<CallPoliceActivity> police;
    private State.Passenger passenger;
    private State.Order order;

    @Before
    public void setUp() {
        backend();
        passenger = loggedIn("13900000301");
        order = backend().state.addOrder(passenger.id, "special", 36);
        order.driverName = "张师傅";
        // Status 25 matches info.status in securityDialog, so the backend and the dialog describe
        // the same order state.
        order.status = 25;
        trip = Robolectric.buildActivity(AppCompatActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The police screen, if there is one, is torn down before the trip screen.
        if (police != null) police.pause().stop().destroy();
        trip.pause().stop().destroy();
    }

    /** As RunningFragment and ZhuancheActivity build it for the running order, the security centre being on the backend. */
    private SecurityDialog securityDialog() {
        // The vehicle and driver set here are what the share text and the police screen are
        // expected to show in the tests below.
        SecOrderInfo info = new SecOrderInfo();
        info.orderId = order.id;
        info.driverName = "张师傅";
        info.vehicleColor = "黑色";
        info.brand = "大众";
        info.model = "帕萨特";
        info.vehicleNo = "皖A12345";
        info.status = 25;
        // Token and passenger details are read from the app's preferences. The pickup name and
        // coordinates are what the police report has to carry.
        return new SecurityDialog(trip.get(), EmUtil.getPasId(), com.evterel.component.AppConfig.HOST,
                XApp.getPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa"), XApp.getPreferences().getString("sp_token", ""),
                info.orderId, info, XApp.getPreferences().getString("passenger_phone", ""),
                "合肥南站", 31.797, 117.29, "", "", XApp.getPreferences().getString("passenger_name", ""), "", "");
    }

    /** The safety entry's dialog, then its share entry: the sheet, once its link has loaded. */
    private CusBottomSheetDialog shareSheet() {
        securityDialog().show();
        latestDialog().findViewById(R.id.sec_trip_share).performClick();
        // Pressing share starts a request behind a LoadingDialog. The sheet is searched for only
        // once that loading dialog is the latest dialog and has closed.
        waitFor(() -> latestDialog() instanceof LoadingDialog && !latestDialog().isShowing());
        // Looks through every dialog shown so far, not just the latest, and takes the first
        // CusBottomSheetDialog that is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CusBottomSheetDialog && dialog.isShowing()) return (CusBottomSheetDialog) dialog;
        }
        throw new AssertionError("no share sheet");
    }

    @Test
    public void smsShareCarriesTheTripAndTheBackendsLink() throws Exception {
        CusBottomSheetDialog sheet = shareSheet();
        assertTrue(text(sheet).contains("皖A12345"));
        sheet.findViewById(R.id.lin_duanxin).performClick();

        Intent sms = shadowOf(trip.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body opens with the trip text built from the colour, brand, model, plate and driver
        // in SecOrderInfo.
        assertTrue(body, body.startsWith("行程分享\n我正在使用出行平台提供的出行服务，乘坐的车辆信息为：黑色 大众帕萨特,车牌为：皖A12345,乘务人员姓名：张师傅"));
        // The link is the last line of the body.
        String link = body.substring(body.lastIndexOf('\n') + 1);
        // It has to point at the test backend's share/trip path and carry the platform name
        // URL-encoded.
        assertTrue(link, link.startsWith(backend().url() + "share/trip/") && link.contains("platformName=%E5%90%88%E8%82%A5%E5%87%BA%E8%A1%8C"));

        // Fetches the shared link over real HTTP. The page must name the passenger, the order
        // number and the driver. try-with-resources closes the response.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(link).build()).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains(passenger.name) && html.contains("订单号：" + order.id) && html.contains("张师傅") && html.contains("合肥出行"));
        }
    }

    @Test
    public void weChatShareSaysWeChatIsNotInstalled() {
        shareSheet().findViewById(R.id.lin_weixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callPoliceReportsTheTripAndDials110() {
        // The dialog is built but not shown. Building it is enough for the police screen, created
        // next, to show the trip's pickup and plate.
        securityDialog();
        police = Robolectric.buildActivity(CallPoliceActivity.class).setup();
        String shown = text(police.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("合肥南站") && shown.contains("皖A12345"));

        police.get().findViewById(R.id.sec_police_call).performClick();
        // The call button opens the dialer at 110 rather than placing the call.
        Intent dial = shadowOf(police.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:110", dial.getDataString());
        // The report is sent asynchronously, and this toast shows once it has been accepted.
        waitFor(() -> "报警信息已发送至平台".equals(ShadowToast.getTextOfLatestToast()));
        // The newest report is the last one in the list. It must carry the passenger, the order,
        // the login phone and the pickup.
        State.PoliceReport report = backend().state.policeReports.get(backend().state.policeReports.size() - 1);
        assertEquals(passenger.id, report.passengerId);
        assertEquals(order.id, report.orderId);
        assertEquals("13900000301", report.phone);
        assertEquals("合肥南站", report.address);
    }
}
