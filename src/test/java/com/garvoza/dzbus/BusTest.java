/*
 * Robolectric tests of the custom bus screens, run against the in-process backend, each with a
 * newly logged-in passenger. Screens are started visible through the Started rule. A booking is
 * followed screen by screen: a click only records an Intent, waitForStarted picks the one for the
 * expected class out of the Application's recorded intents, and the test builds the next screen
 * from it. Rows come from row, which scrolls the list until the holder exists. The driver's side
 * is played by posting statuses to the backend's admin path. backend.served counts the requests to
 * an endpoint, which shows whether the app called it.
 */
package com.garvoza.dzbus;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.latestDialog;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.postStatus;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evterel.common.CommonService;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.common.entity.QueryLineListBean;
import com.evterel.common.entity.ScanPojo;
import com.evterel.common.entity.Station;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.testing.Started;
import com.garvoza.dzbus.activity.ALineDetailActivity;
import com.garvoza.dzbus.activity.AllLineActivity;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.activity.DzBusActivity;
import com.garvoza.dzbus.activity.QueryBusActivity;
import com.garvoza.dzbus.activity.QueryStationActivity;
import com.garvoza.dzbus.activity.ScanBuyActivity;
import com.garvoza.dzbus.fragment.QueryBusFragment;
import com.garvoza.dzbus.mvp.dzbus.FlowActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * One day in milliseconds; the long factor makes the product a long before it is added to the
     * clock.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private Backend backend;
    private State.Passenger passenger;
    @Rule
    public final Started started = new Started();

    @Before
    public void setUp() {
        backend = backend();
        // The last eight digits of the nanosecond clock, zero-padded, give each test its own
        // eleven-digit number.
        passenger = loggedIn("139" + String.format("%08d", System.nanoTime() % 100_000_000));
    }

    /**
     * Unlike Started.start, this also makes the screen visible, so isShown and drawing checks see
     * it attached to a window.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return started.add(Robolectric.buildActivity(type, intent).setup().visible()).get();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Drains every Intent recorded since the last call and keeps the last one naming the class;
     * intents for other screens are dropped, so a later wait cannot find them. The one-element
     * array lets the lambda hand its find back.
     */
    private static Intent waitForStarted(Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        waitFor(() -> {
            // Until a reply arrives the adapter may be missing or too short; scrolling makes the
            // list bind the row, because holders exist only for laid-out rows.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() <= position) return false;
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A station with only a name and a city code, the way the tests pass cities to the station
     * query.
     */
    private static Station city(String name, String cityCode) {
        Station station = new Station();
        station.stationName = name;
        station.cityCode = cityCode;
        return station;
    }

    /**
     * Posts the status as the driver's side would; the tests ignore the reply.
     */
    private String admin(long orderId, int status) {
        return postStatus("admin/bus/order/" + orderId + "/status", status);
    }

    @Test
    public void homeTabShowsTheHotLinesAndABackIconThatCloses() {
        DzBusActivity activity = start(DzBusActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recy_airport_line);
        // Row 1 is the second hot line.
        RecyclerView.ViewHolder line = row(list, 1);
        assertEquals("合肥", text(line.itemView.findViewById(R.id.tv_start_place)).trim());
        assertEquals("六安", text(line.itemView.findViewById(R.id.tv_end_place)).trim());

        line.itemView.performClick();
        Intent query = waitForStarted(QueryStationActivity.class);
        // The line id and the end city's code travel to the station query as extras.
        assertEquals(7L, query.getLongExtra("id", -1));
        assertEquals("0564", ((Station) query.getSerializableExtra("endStation")).cityCode);

        // The back icon sits in the custom toolbar and must be showing with a drawable; tapping it
        // finishes the screen.
        ImageView back = activity.findViewById(R.id.cus_toolbar).findViewById(R.id.left_icon);
        assertTrue(back.isShown() && back.getDrawable() != null);
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lineRunOrderPaidByBalanceAndFollowed() throws Exception {
        // Tomorrow in yyyy-MM-dd, used as the day extra and again to find that day's page.
        String tomorrow = TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + DAY);
        QueryStationActivity stations = start(QueryStationActivity.class, new Intent()
                .putExtra("startStation", city("合肥", "0551")).putExtra("endStation", city("六安", "0564"))
                .putExtra("day", tomorrow));
        SwipeRecyclerView lines = stations.findViewById(R.id.query_station_srv);
        RecyclerView.ViewHolder line = row(lines.getRecyclerView(), 0);
        assertTrue(text(line.itemView).contains("合肥南站-六安汽车站"));
        assertTrue(text(line.itemView).contains("早班 07:30"));

        // The stop sheet opens with the line's first stop in the start city and its last in the end one.
        line.itemView.findViewById(R.id.query_station_item_rl).performClick();
        // The stop sheet is a fragment tagged "tag", added after the click; the wait covers both
        // its adding and the creation of its view.
        waitFor(() -> stations.getSupportFragmentManager().findFragmentByTag("tag") != null
                && stations.getSupportFragmentManager().findFragmentByTag("tag").getView() != null);
        stations.getSupportFragmentManager().findFragmentByTag("tag").getView()
                .findViewById(R.id.dialog_query_station_bt).performClick();
        Intent runsIntent = waitForStarted(QueryBusActivity.class);
        assertEquals(701, runsIntent.getLongExtra("startId", 0));
        assertEquals(704, runsIntent.getLongExtra("endId", 0));

        // The runs open on the chosen day's tab.
        QueryBusActivity runs = start(QueryBusActivity.class, runsIntent);
        // Tomorrow is the tab after today's, position 1.
        assertEquals(1, ((TabLayout) runs.findViewById(R.id.tab_tl)).getSelectedTabPosition());
        QueryBusFragment dayPage = null;
        // Pages for several days exist at once, so the test picks the one whose day argument is
        // tomorrow.
        for (Fragment fragment : runs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QueryBusFragment && tomorrow.equals(fragment.getArguments().getString("day"))) {
                dayPage = (QueryBusFragment) fragment;
            }
        }
        assertNotNull(dayPage);
        SwipeRecyclerView runList = dayPage.getView().findViewById(R.id.swipe_recycler_view);
        RecyclerView.ViewHolder first = row(runList.getRecyclerView(), 0);
        assertTrue(text(first.itemView).contains("26张"));
        first.itemView.performClick();
        Intent confirmIntent = waitForStarted(DZBusConfirmOrderActivity.class);

        DZBusConfirmOrderActivity confirm = start(DZBusConfirmOrderActivity.class, confirmIntent);
        // One tap on add; the total then shows ¥50.00.
        confirm.findViewById(R.id.img_passenger_num_add).performClick();
        assertEquals("¥50.00", text(confirm.findViewById(R.id.tv_money)).trim());
        confirm.findViewById(R.id.btn_to_pay).performClick();
        // Paying starts the confirm screen again, now with the created order's id and type 1,
        // which it shows as the pay step.
        Intent payIntent = waitForStarted(DZBusConfirmOrderActivity.class);
        long orderId = payIntent.getLongExtra("order_id", 0);
        assertEquals(1, payIntent.getIntExtra("type", 0));

        DZBusConfirmOrderActivity pay = start(DZBusConfirmOrderActivity.class, payIntent);
        waitFor(() -> text(pay.findViewById(R.id.tv_money)).contains("50.0"));
        // The countdown starts just under fifteen minutes.
        assertTrue(text(pay.findViewById(R.id.tv_time_count_down)).startsWith("剩余14分"));
        pay.findViewById(R.id.btn_to_pay).performClick();
        // The pay button opens a dialog of payment ways, and the balance entry pays from the
        // wallet.
        latestDialog().findViewById(com.evterel.common.R.id.yue_pay_tv).performClick();
        Intent done = waitForStarted(OperationSucActivity.class);
        assertEquals("custom", done.getStringExtra("orderType"));
        assertTrue(backend.state.order(orderId).paid);
        // The backend marks the order paid and the wallet is debited; the balance is compared to
        // within 0.001.
        assertEquals(50.0, backend.state.balance(passenger.id), 0.001);

        // Followed as the order list hands the order on (its id written as "id").
        FlowActivity flow = start(FlowActivity.class, new Intent().putExtra("busOrder", "{\"id\":" + orderId + "}"));
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("行程未开始"));
        // After status 8 the toolbar shows the text checked on the next line.
        admin(orderId, 8);
        waitFor(() -> text(flow.findViewById(R.id.cus_toolbar)).contains("等待上车"));
        // (?s) lets . cross the newlines that text adds; the pattern accepts any countdown from
        // 00:00 to 05:59.
        waitFor(() -> text(flow.findViewById(R.id.count_time_con)).matches("(?s).*0[0-5]:[0-5]\\d.*"));

        // The run's timetable opens from the trip with its run and the bus at the boarding stop.
        flow.findViewById(R.id.iv_station_detail).performClick();
        Intent timetableIntent = waitForStarted(ALineDetailActivity.class);
        ALineDetailActivity timetable = start(ALineDetailActivity.class, timetableIntent);
        SwipeRecyclerView stops = timetable.findViewById(R.id.swipe_recycler);
        // Row 0 is the boarding stop: it shows 07:30 and the bus icon.
        RecyclerView.ViewHolder start = row(stops.getRecyclerView(), 0);
        assertEquals("07:30", text(start.itemView.findViewById(R.id.tv_time)).trim());
        assertEquals(View.VISIBLE, start.itemView.findViewById(R.id.iv_car).getVisibility());
        // Row 2, the third stop, is timed 08:50.
        assertEquals("08:50", text(row(stops.getRecyclerView(), 2).itemView.findViewById(R.id.tv_time)).trim());

        // Status 15 makes the flow screen start the rating screen with the order id and the
        // driver's name.
        admin(orderId, 15);
        Intent rate = waitForStarted(EvaActivity.class);
        assertEquals(orderId, rate.getLongExtra("orderId", 0));
        assertEquals("王师傅", rate.getStringExtra("driverName"));
    }

    @Test
    public void confirmRefusesAWrongPhoneAndCapsTheCountAtTheSeatsLeft() {
        // A run built by hand with two seats left that departs an hour from now, in epoch seconds.
        QueryLineListBean run = new QueryLineListBean();
        run.id = 9001;
        run.lineId = 7;
        run.startId = 701;
        run.endId = 704;
        run.ticket = 25;
        run.seats = 2;
        run.time = System.currentTimeMillis() / 1000 + 3600;
        DZBusConfirmOrderActivity confirm = start(DZBusConfirmOrderActivity.class,
                new Intent().putExtra("queryLineListBean", run));
        // Three taps from the starting count stop at 2, the seats left.
        for (int i = 0; i < 3; i++) confirm.findViewById(R.id.img_passenger_num_add).performClick();
        assertEquals("2", text(confirm.findViewById(R.id.tv_passenger_num)).trim());

        // Counted before the tap, so equal counts after it show that the bad number sent no
        // order-create request.
        int served = backend.served("api/v1/bus/order/create");
        ((android.widget.EditText) confirm.findViewById(R.id.edt_put_phone_num)).setText("12345");
        confirm.findViewById(R.id.btn_to_pay).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(served, backend.served("api/v1/bus/order/create"));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void voteForAWantedLine() {
        AllLineActivity activity = start(AllLineActivity.class, new Intent());
        SwipeRecyclerView list = activity.findViewById(R.id.recy_airport_line);
        RecyclerView.ViewHolder line = row(list.getRecyclerView(), 0);
        assertTrue(text(line.itemView).contains("合肥南站-安庆火车站(0人想坐)"));
        line.itemView.performClick();
        // The first tap records a vote and the row shows one voter; a second tap must send no
        // further update request.
        waitFor(() -> text(row(list.getRecyclerView(), 0).itemView).contains("(1人想坐)"));
        assertTrue(backend.state.bus.wantedLines.get(0).voters.contains(passenger.id));
        int served = backend.served("api/v1/bus/line/collect/update");
        row(list.getRecyclerView(), 0).itemView.performClick();
        assertEquals(served, backend.served("api/v1/bus/line/collect/update"));

        // the lines are withdrawn: a pull to refresh empties the list
        List<State.WantedLine> wanted = new ArrayList<>(backend.state.bus.wantedLines);
        // Copied first, so the finally block restores the lines for later tests that share the
        // backend.
        backend.state.bus.wantedLines.clear();
        try {
            // Setting refreshing to true reloads the list, as a pull would.
            list.setRefreshing(true);
            waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() == 0);
        } finally {
            backend.state.bus.wantedLines.addAll(wanted);
        }
    }

    @Test
    public void scanToBuyFromTheScannedDriver() {
        // The scan reply is fetched through the app's own API, blocking, and handed to the screen
        // as its data extra.
        ScanPojo pojo = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .buyTicketByScan(42).toBlocking().first();
        ScanBuyActivity activity = start(ScanBuyActivity.class, new Intent().putExtra("data", pojo));
        assertEquals("王师傅", text(activity.findViewById(R.id.scan_buy_tv_name)).trim());
        assertEquals("合肥南站", text(activity.findViewById(R.id.scan_buy_tv_start)).trim());
        assertEquals("六安汽车站", text(activity.findViewById(R.id.scan_buy_tv_end)).trim());

        activity.findViewById(R.id.scan_buy_tv_buy).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") != null
                && activity.getSupportFragmentManager().findFragmentByTag("tag").getView() != null);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("tag").getView();
        RecyclerView stops = sheet.findViewById(R.id.dialog_scan_buy_rv);
        // Chooses the sheet's second stop as the drop-off, which becomes end id 703.
        row(stops, 1).itemView.findViewById(R.id.dialog_query_station_item_rl).performClick();
        sheet.findViewById(R.id.dialog_scan_buy_bt).performClick();

        Intent confirm = waitForStarted(DZBusConfirmOrderActivity.class);
        QueryLineListBean bean = (QueryLineListBean) confirm.getSerializableExtra("queryLineListBean");
        assertEquals(701, bean.startId);
        assertEquals(703, bean.endId);
        // The run id and seat count come from the scanned schedule unchanged.
        assertEquals(pojo.scheduleVo.id, bean.id);
        assertEquals("金安区政府", bean.endAddress);
        assertEquals(pojo.scheduleVo.seats, bean.seats);
    }

    @Test
    public void aScannedRunWhoseOnlyStopIsTheBoardingOneOffersNoTicket() {
        ScanPojo pojo = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class)
                .buyTicketByScan(42).toBlocking().first();
        // Only the boarding stop is kept, leaving no drop-off to choose, so the screen shows its
        // empty view instead of the content.
        pojo.stationVos.removeIf(station -> station.id != pojo.onStationId);
        ScanBuyActivity activity = start(ScanBuyActivity.class, new Intent().putExtra("data", pojo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_buy_ll_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scan_buy_ll_content).getVisibility());
    }
}
