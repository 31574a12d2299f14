/*
 * Checks the feedback list and detail screens against feedback submitted through the app's own
 * CommonService and answered through the backend's admin endpoint. The list is opened from the
 * intent the ARouter route starts, and the detail screen from the intent recorded when a row is
 * clicked. tearDown destroys the detail screen before the list, and only the controllers a test
 * actually built.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.CommonService;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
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

import backend.State;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    private ActivityController<FeedBackListActivity> list;
    private ActivityController<FeedBackDetailActivity> detail;

    @Before
    public void setUp() {
        backend();
    }

    @After
    public void tearDown() {
        if (detail != null) detail.pause().stop().destroy();
        if (list != null) list.pause().stop().destroy();
    }

    @Test
    public void listShowsTheFeedbackAndDetailTheCompanysReply() throws Exception {
        // Two orders' feedback as FeedBackActivity sends it; the company replies to the second.
        State.Passenger passenger = loggedIn("13900000201");
        // The service comes from the app's ApiClient for AppConfig.HOST, so the feedback arrives
        // at the backend exactly as the app sends it; toBlocking().first() waits for each reply.
        CommonService service = ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class);
        State.Order special = backend().state.addOrder(passenger.id, "special", 30);
        service.submitData(special.id, "司机绕路").toBlocking().first();
        State.Order taxi = backend().state.addOrder(passenger.id, "taxi", 20);
        service.submitData(taxi.id, "车内有异味").toBlocking().first();
        // The last stored feedback is the taxi one, since it was submitted second.
        State.Feedback replied = backend().state.feedbacks.get(backend().state.feedbacks.size() - 1);
        // The reply goes through a plain OkHttpClient straight to the backend's admin path,
        // outside the app's client.
        new OkHttpClient().newCall(new Request.Builder().url(backend().url() + "admin/feedback/" + replied.id + "/reply")
                .post(new FormBody.Builder().add("replyContent", "已联系司机整改，感谢反馈").build()).build()).execute().close();

        ARouter.getInstance().build("/personal/FeedBackListActivity").navigation();
        // ARouter's navigation is only recorded as a start, so the list is built from that intent
        // to receive whatever the route puts in it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        list = Robolectric.buildActivity(FeedBackListActivity.class, start).setup();
        RecyclerView rows = ((SwipeRecyclerView) list.get().findViewById(R.id.feedBackListRv)).getRecyclerView();
        waitFor(() -> rows.getChildCount() == 2);

        // The taxi feedback, which is both newer and replied to, is row 0: it shows its handled
        // state, its order id and a visible unread dot, while the special order's row shows that
        // it is still being handled.
        View newest = rows.getChildAt(0);
        assertTrue(text(newest).contains("出租车\n已处理\n"));
        assertTrue(text(newest).contains(String.valueOf(taxi.id)));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.itemFeedBackListIvDot).getVisibility());
        assertTrue(text(rows.getChildAt(1)).contains("专车\n处理中\n"));

        newest.performClick();
        detail = Robolectric.buildActivity(FeedBackDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // The reply text loads asynchronously, so the rest of the screen is read only after it
        // appears.
        waitFor(() -> text(detail.get().findViewById(R.id.feedBackDetailTvContent)).contains("已联系司机整改"));
        String shown = text(detail.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("出租车\n已处理\n"));
        assertTrue(shown.contains("车内有异味"));
        // The backend's isRead flag stays 0 after the detail screen has shown the reply.
        assertEquals(0, replied.isRead);
    }

    @Test
    public void feedbackOnAnOrderWithoutAServiceTypeShowsAnUnknownType() {
        State.Passenger passenger = loggedIn("13900000205");
        // A null service type on the order makes both the list row and the detail show the
        // unknown-type label.
        State.Order order = backend().state.addOrder(passenger.id, null, 10);
        ApiClient.getInstance().createApi(AppConfig.HOST, CommonService.class).submitData(order.id, "找不到订单类型").toBlocking().first();

        list = Robolectric.buildActivity(FeedBackListActivity.class).setup();
        RecyclerView rows = ((SwipeRecyclerView) list.get().findViewById(R.id.feedBackListRv)).getRecyclerView();
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(text(rows.getChildAt(0)).contains("未知类型\n处理中\n"));

        rows.getChildAt(0).performClick();
        detail = Robolectric.buildActivity(FeedBackDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        waitFor(() -> text(detail.get().getWindow().getDecorView()).contains("未知类型\n处理中\n"));
    }
}
