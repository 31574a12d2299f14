/*
 * Checks that the notice screen loads notices a page at a time as the list is scrolled. The test
 * reaches the screen through its router path and builds the activity from the intent the router
 * started. It counts requests to the notice list endpoint before and after each scroll, so only
 * the requests this screen makes are counted. The passenger's company has twelve notices, so the
 * first scroll must fetch the second page and a further scroll must fetch nothing.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;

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

@RunWith(RobolectricTestRunner.class)
public class MyNoticeMessageTest {

    /**
     * Set by the test and used unchecked by tearDown, so the test must assign it.
     */
    private ActivityController<MyNoticeMessageActivity> controller;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        // Walks the activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    /** The company has twelve notices: a page of ten, then the last two when the list is scrolled to its end. */
    @Test
    public void noticesComeInPagesOfTen() {
        loggedIn("13900000202");
        // A baseline rather than zero, so that requests served before this test do not count.
        int before = backend().served("api/v1/passenger/notice/list");
        // The router only starts an intent, and the next line picks that intent up, so the
        // activity below gets the extras the route would give it.
        ARouter.getInstance().build("/personal/MyNoticeMessageActivity").navigation();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MyNoticeMessageActivity.class, start).setup();
        RecyclerView rows = ((SwipeRecyclerView) controller.get().findViewById(R.id.recyclerView)).getRecyclerView();
        // Ten rows is one full page, and the first row must be the newest notice.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(text(rows.getChildAt(0)).contains("夜间出行请优先选择分享行程给亲友。"));
        assertEquals(before + 1, backend().served("api/v1/passenger/notice/list"));

        // A distance far beyond the list's height, so the last row comes into view and the next
        // page is asked for.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals(before + 2, backend().served("api/v1/passenger/notice/list"));

        // Twelve of twelve: scrolling on asks for no third page.
        rows.scrollBy(0, 100000);
        // The wait is met at once and gives the last scroll one turn through waitFor before the
        // request count is read again.
        waitFor(() -> true);
        assertEquals(before + 2, backend().served("api/v1/passenger/notice/list"));
    }
}
