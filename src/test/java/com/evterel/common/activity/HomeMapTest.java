/*
 * A Robolectric test that opening the home map with a stored company shows that company's six
 * businesses from the test backend as tabs. The first tab is the special car, the last is the
 * airport line, and the first tab's content is a ZhuancheFragment.
 */
package com.evterel.common.activity;

import android.support.design.widget.TabLayout;

import com.evterel.common.R;
import com.evterel.component.app.XApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    private ActivityController<HomeMapActivity> controller;

    @Before
    public void setUp() {
        backend();
        // Stored before the activity is built, because setup() runs its creation straight away.
        XApp.getEditor().putString("SP_COMPANY_INFO", "{\"id\":1,\"area\":\"蜀山区\",\"adCode\":\"340104\",\"cityCode\":\"0551\"}").apply();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theCompanysBusinessesAreShownAsTabs() {
        controller = Robolectric.buildActivity(HomeMapActivity.class).setup();
        TabLayout tabs = controller.get().findViewById(R.id.home_map_tl);
        // The tabs come from a network response, so the test waits for the count instead of
        // asserting right after setup.
        waitFor(() -> tabs.getTabCount() == 6);
        assertEquals("专车", tabs.getTabAt(0).getText().toString());
        assertEquals("机场专线", tabs.getTabAt(5).getText().toString());
        // the first tab, the special car, shows its fragment
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.home_map_fl)
                instanceof com.quanora.zhuanche.mvp.ZhuancheFragment);
    }
}
