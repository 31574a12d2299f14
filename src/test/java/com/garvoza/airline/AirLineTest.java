/*
 * A single Robolectric test opens the airport-line home through the same ARouter route the home
 * grid uses. It checks the two lines listed from the backend, taps the second, and builds the run
 * screen from the Intent that tap records. Both controllers are fields so that tearDown can wind
 * down the ones that were built.
 */
package com.garvoza.airline;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.entity.Station;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.airline.activity.MainActivity;
import com.garvoza.pinche.activity.BanciInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The airport lines (the backend's carpool lines marked so), opened as the home grid opens them,
 * and a tap on one into the carpool runs on today's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AirLineTest {

    /**
     * Built inside the test; tearDown destroys it unconditionally.
     */
    private ActivityController<MainActivity> home;
    private ActivityController<BanciInfoActivity> runs;

    @Before
    public void setUp() {
        backend();
        // The phone is derived from the number of passengers the backend already holds, so each
        // login is new: with 3 passengers it is 13700001003.
        loggedIn("1370000" + (1000 + backend().state.passengers.size()));
    }

    @After
    public void tearDown() {
        // Null when the test fails before the tap that opens the runs.
        if (runs != null) runs.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void listsTheAirportLinesAndOpensTodaysRuns() {
        ARouter.getInstance().build("/airline/MainActivity").navigation();
        // ARouter starts the screen through the Application, so the recorded Intent is read from
        // the Application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        home = Robolectric.buildActivity(MainActivity.class, opened).setup();
        RecyclerView list = ((SwipeRecyclerView) home.get().findViewById(R.id.main_srv)).getRecyclerView();
        // Waits for both items in the adapter, then for the second row to be bound, because
        // binding happens after the data arrives.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // text ends each visible label with a newline, so the arrow sits on its own line.
        assertEquals("天鹅湖\n→\n新桥国际机场\n", text(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("合肥南站\n→\n新桥国际机场\n", text(list.findViewHolderForAdapterPosition(1).itemView));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BanciInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The day extra is today in the MM月dd日 pattern, and the start station is the tapped line's
        // station 302.
        assertEquals(TimeUtil.getTime("MM月dd日", System.currentTimeMillis()), intent.getStringExtra("day"));
        assertEquals(302, ((Station) intent.getSerializableExtra("startStation")).id);

        runs = Robolectric.buildActivity(BanciInfoActivity.class, intent).setup();
        TabLayout tabs = runs.get().findViewById(com.garvoza.pinche.R.id.tab_tl);
        // The screen opens on tab 0, whose label ends with the today text.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(0).getText().toString().endsWith("今天"));
        // The toolbar title joins the two stop names with a hyphen.
        assertTrue(text(runs.get().findViewById(com.garvoza.pinche.R.id.cus_toolbar)).contains("合肥南站-新桥国际机场"));
    }
}
