/*
 * Checks the home screen's business grid, its login gate and its advert banner against the test
 * backend. Company 1's info is written to preferences before the activity is built, so the screen
 * starts out with that company already chosen. tearDown drives the controller through pause, stop
 * and destroy, so no live activity carries over into the next test.
 */
package com.evterel.common.mvp.home;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.evterel.common.R;
import com.evterel.common.adapter.AdvPagerAdapter;
import com.evterel.component.app.XApp;
import com.evterel.component.widget.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() {
        backend();
        // Written before buildActivity so the stored company (id 1, with its adCode and cityCode)
        // is already in place when the screen is created.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1,\"area\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}").apply();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Waits until exactly six rows are laid out, so callers can index rows 0 to 5 without hitting
     * views that are not there yet.
     */
    private RecyclerView grid() {
        RecyclerView grid = ((SwipeRecyclerView) activity.findViewById(R.id.business_recycler)).getRecyclerView();
        waitFor(() -> grid.getChildCount() == 6);
        return grid;
    }

    @Test
    public void theGridShowsTheCompanysBusinesses() {
        RecyclerView grid = grid();
        assertEquals("专车\n", text(grid.getChildAt(0)));
        assertEquals("机场专线\n", text(grid.getChildAt(5)));
        // The home_ll section stays hidden once the grid is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.home_ll).getVisibility());
    }

    @Test
    public void tappingABusinessWhileLoggedOutGoesToLogin() {
        // No passenger has logged in during this test, so tapping the second business must start
        // the login screen instead of the business itself.
        grid().getChildAt(1).performClick();
        assertEquals("com.evterel.common.activity.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBannerGetsTheAdverts() {
        FrameLayout banner = activity.findViewById(R.id.frame_layout);
        // The banner's first child is the pager; its adapter is cast to AdvPagerAdapter so the
        // loaded adverts can be counted and read.
        AdvPagerAdapter adverts = (AdvPagerAdapter) ((ViewPager) banner.getChildAt(0)).getAdapter();
        waitFor(() -> adverts.getCount() == 2);
        // sorted by sort: the banner-and-pop-up advert (sort 1) comes first
        assertTrue(adverts.getAdvInfos().get(0).urlAddress.endsWith("articleName=advert2"));
        assertTrue(adverts.getAdvInfos().get(1).urlAddress.endsWith("articleName=advert1"));
        // The banner's second child becomes visible once the adverts have loaded.
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
    }
}
