/*
 * Tests the service-region picker: RegionSelectActivity lists the current location, the
 * passenger's common areas and the cities. Tapping a city opens AreaSelectActivity, whose result
 * the picker applies. A successful switch stores the new company info, posts a RegionChangeEvent,
 * and for a logged-in passenger refreshes the token and changes the home screen's tabs and title.
 * setUp stores company 1 in 蜀山区 plus a last location, and it subscribes this test to EventBus so
 * onRegionChange can capture what the picker posts. The comparator that orders the cities and a
 * refused area are checked too.
 */
package com.evterel.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evterel.common.R;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.common.entity.RegionChangeEvent;
import com.evterel.common.entity.RegionItem;
import com.evterel.common.widget.RegionItemComparator;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.testing.Started;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

    @Rule
    public final Started started = new Started();
    /**
     * Set by onRegionChange when the picker posts a change; null if none was posted during the
     * test.
     */
    private RegionChangeEvent event;

    @Before
    public void setUp() {
        // Only the call matters here; the returned backend is not kept.
        backend();
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1,\"area\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}")
                .putString(EmUtil.SP_LAST_LOC, "{\"city\":\"合肥市\",\"district\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}")
                .apply();
        // Registered in setUp and unregistered in tearDown, so a test's subscription cannot
        // receive events posted in later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRegionChange(RegionChangeEvent event) {
        this.event = event;
    }

    private RecyclerView list(RegionSelectActivity activity, int rows) {
        RecyclerView list = ((SwipeRecyclerView) activity.findViewById(R.id.regionSelectRv)).getRecyclerView();
        // Rows load asynchronously, so this waits for the exact row count that the picker is
        // expected to show.
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /** Taps a city and hands back the area the area screen returns. */
    private void chooseArea(RegionSelectActivity regions, RecyclerView list, int city, String area) {
        // Reads the area list that the tapped city sends to the area screen and returns the named
        // area as that screen's result, without starting it; if no area matches, no result is
        // delivered.
        list.getChildAt(city).performClick();
        Intent cityIntent = shadowOf(regions).getNextStartedActivityForResult().intent;
        for (RegionAreaItem item : (ArrayList<RegionAreaItem>) cityIntent.getSerializableExtra("region")) {
            if (item.area.equals(area)) {
                shadowOf(regions).receiveResult(cityIntent, Activity.RESULT_OK, new Intent().putExtra("data", item));
            }
        }
    }

    @Test
    public void switchingTheRegionSavesTheCompanyAndTheHomeTitleFollows() {
        State.Passenger passenger = loggedIn("13900000051");
        ActivityController<HomeMapActivity> homeScreen = started.add(Robolectric.buildActivity(HomeMapActivity.class, null).setup());
        HomeMapActivity home = homeScreen.get();
        TabLayout tabs = home.findViewById(R.id.home_map_tl);
        // Company 1 shows six business tabs; after the switch, company 2 shows two.
        waitFor(() -> tabs.getTabCount() == 6);
        home.findViewById(R.id.title).performClick();

        RegionSelectActivity regions = started.start(RegionSelectActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = list(regions, 3);
        // Row 0 holds the location, and the cities follow sorted by letter, so 六安市 under "L" is
        // row 2.
        assertEquals("L\n六安市\n", text(list.getChildAt(2)));
        list.getChildAt(2).performClick();
        Intent cityIntent = shadowOf(regions).getNextStartedActivityForResult().intent;
        AreaSelectActivity areas = started.start(AreaSelectActivity.class, cityIntent);
        RecyclerView areaList = areas.findViewById(R.id.areaSelectRv);
        waitFor(() -> areaList.getChildCount() == 1);
        assertEquals("金安区", ((TextView) areaList.getChildAt(0)).getText().toString());
        areaList.getChildAt(0).performClick();
        assertTrue(areas.isFinishing());
        // The area screen finishes on a tap, but Robolectric does not deliver its result, so it is
        // handed to the picker by hand.
        shadowOf(regions).receiveResult(cityIntent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());

        waitFor(regions::isFinishing);
        assertEquals("服务区域改变成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        CompanyInfo company = EmUtil.getCompanyInfo();
        // The chosen area belongs to company 2, whose info, adCode and centre latitude are saved
        // and also carried by the posted event.
        assertEquals(2, company.id);
        assertEquals("金安区", company.area);
        assertEquals("341502", company.adCode);
        assertEquals(31.7494, company.lat, 1e-6);
        assertEquals(2, event.companyInfo.id);
        // The stored token must equal whatever token the backend now holds for the passenger,
        // which covers a refresh during the switch.
        assertEquals(passenger.token, XApp.getPreferences().getString("sp_token", ""));

        // back on the home screen: the new company's businesses under the new area's name
        homeScreen.pause().resume();
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("金安区", ((TextView) home.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aLoggedOutPassengerHasNoCommonAreasAndNoTokenRefresh() {
        // Request counts taken before the test; unchanged counts at the end prove a logged-out
        // passenger triggers neither request.
        int commons = backend().served("api/v1/passenger/region/common");
        int refreshes = backend().served("api/v1/passenger/token/refresh");
        RegionSelectActivity regions = started.start(RegionSelectActivity.class, null);
        RecyclerView list = list(regions, 3);
        assertEquals("当前定位\n合肥市-蜀山区\n重新定位\n", text(list.getChildAt(0)));

        chooseArea(regions, list, 1, "包河区");
        waitFor(regions::isFinishing);
        assertEquals("包河区", EmUtil.getCompanyInfo().area);
        assertEquals(commons, backend().served("api/v1/passenger/region/common"));
        assertEquals(refreshes, backend().served("api/v1/passenger/token/refresh"));
    }

    @Test
    public void theTopRowShowsTheLocationAndThreeCommonAreasAboveTheSortedCities() {
        State.Passenger passenger = loggedIn("13900000052");
        // Four past areas are stored, but the row lists three in stored order, and 340104 is not
        // among them.
        passenger.pastAreas.addAll(Arrays.asList("341502", "340111", "340102", "340104"));
        RegionSelectActivity regions = started.start(RegionSelectActivity.class, null);
        RecyclerView list = list(regions, 3);
        assertEquals("当前定位\n合肥市-蜀山区\n重新定位\n常用区域\n六安市-金安区\n合肥市-包河区\n合肥市-瑶海区\n",
                text(list.getChildAt(0)));
        assertEquals("H\n合肥市\n", text(list.getChildAt(1)));

        // a common area applies at once
        list.getChildAt(0).findViewById(R.id.history_tv_first).performClick();
        waitFor(regions::isFinishing);
        // Tapping the first common area applies 金安区 directly, with no area screen, which switches
        // to company 2.
        assertEquals(2, EmUtil.getCompanyId());
    }

    @Test
    public void citiesSortByTheirLetterWithAtFirstAndHashLast() {
        List<RegionItem> cities = new ArrayList<>();
        // Unsorted letters, including "@" and "#", so the expected "@HLW#" shows "@" before every
        // letter, letters alphabetical, and "#" after all.
        for (String letter : new String[]{"W", "#", "H", "@", "L"}) {
            RegionItem city = new RegionItem();
            city.cityFirstPinyin = letter;
            cities.add(city);
        }
        cities.sort(new RegionItemComparator());
        StringBuilder order = new StringBuilder();
        for (RegionItem city : cities) order.append(city.cityFirstPinyin);
        assertEquals("@HLW#", order.toString());
    }

    @Test
    public void anAreaTheDistrictSearchDoesNotKnowIsRefused() {
        State.Passenger passenger = loggedIn("13900000053");
        String token = passenger.token;
        State.Area unknown = new State.Area();
        unknown.adCode = "341503";
        unknown.cityCode = "0564";
        unknown.city = "六安市";
        unknown.area = "裕安区";
        List<State.Area> areas = backend().state.company(2).areas;
        // An area that the backend's company 2 lists but its district search cannot resolve, so
        // applying it must fail.
        areas.add(unknown);
        try {
            RegionSelectActivity regions = started.start(RegionSelectActivity.class, null);
            // City row 2 is 六安市, under which the added area is offered.
            chooseArea(regions, list(regions, 3), 2, "裕安区");
            waitFor(() -> "获取中心点失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(regions.isFinishing());
            assertEquals(1, EmUtil.getCompanyId());
            // After the failure the picker stays open, company 1 remains selected and the
            // passenger's token is unchanged.
            assertEquals(token, passenger.token);
        } finally {
            // Removed in finally so the added area leaves the company's list even when an
            // assertion above fails.
            areas.remove(unknown);
        }
    }
}
