/*
 * Runs the invoice flow for a fresh passenger in each test: picking a business, selecting paid
 * orders from the list, filling and confirming the application form, then the records screen and
 * the reduced order list. The Started rule builds every screen, and each next screen is started
 * from the intent recorded on the previous one. setUp also stores the company's businesses under
 * "homeList", which the business screen lists. form() opens the form directly for the validation
 * tests, which need no real orders.
 */
package com.evterel.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evterel.component.app.XApp;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.testing.Started;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import backend.State;

import static com.evterel.testing.AppTest.backend;
import static com.evterel.testing.AppTest.loggedIn;
import static com.evterel.testing.AppTest.text;
import static com.evterel.testing.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * The counter gives every test its own phone, for example 13902010001 for the first, so
     * passengers and their orders stay apart in the shared backend state.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();
    @Rule
    public final Started started = new Started();
    private State state;
    private State.Passenger passenger;

    @Before
    public void setUp() {
        state = backend().state;
        passenger = loggedIn("139020" + (10000 + PHONES.incrementAndGet()));
        // What the home screen keeps of the company's businesses.
        XApp.getEditor().putString("homeList", new Gson().toJson(state.company(1).businesses)).apply();
    }

    /**
     * Marking the order as paid is what lets it appear among the orders that can be invoiced.
     */
    private State.Order paidOrder(double realPay) {
        State.Order order = state.addOrder(passenger.id, "special", realPay);
        order.startAddress = "合肥南站";
        order.endAddress = "政务区";
        order.paid = true;
        return order;
    }

    /**
     * The extras name order "1" and a fee of 10.0 without checking that such an order exists,
     * which is enough to test the form's validation.
     */
    private InvoiceApplicationActivity form() {
        return started.start(InvoiceApplicationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InvoiceApplicationActivity.class).putExtra("orderIds", "1").putExtra("money", 10.0));
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void invoiceForTwoOrdersEndToEnd() {
        State.Order first = paidOrder(23);
        State.Order second = paidOrder(41.5);
        State.Order third = paidOrder(12);

        InvoiceActivity business = started.start(InvoiceActivity.class, null);
        RecyclerView businesses = business.findViewById(R.id.recycler_view);
        businesses.getChildAt(0).performClick(); // 专车
        Intent toList = shadowOf(business).getNextStartedActivity();
        assertEquals("special", toList.getStringExtra("type_flag"));
        InvoiceListActivity list = started.start(InvoiceListActivity.class, toList);
        RecyclerView rows = list.recyclerView.getRecyclerView();
        // All three paid orders must be loaded before rows are clicked, because the clicks go by
        // position.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        rows.getChildAt(0).performClick(); // the newest order (12)
        rows.getChildAt(1).performClick(); // the one before (41.5)
        // The two selected fares add up as 12 + 41.5 = 53.5, shown with two decimals.
        assertTrue(text(list.findViewById(R.id.next_ly)).contains("2个行程\n共¥53.50"));

        list.findViewById(R.id.tv_next).performClick();
        InvoiceApplicationActivity form = started.start(InvoiceApplicationActivity.class, shadowOf(list).getNextStartedActivity());
        fill(form, R.id.in_title, "合肥某某科技有限公司");
        fill(form, R.id.in_duty_number, "91340100MA2XXXXXX1");
        fill(form, R.id.in_email, "finance@example.com");
        fill(form, R.id.et_name, "张三");
        fill(form, R.id.et_tel, "13955556666");
        fill(form, R.id.et_id_card_number, "340104199001011234");
        form.findViewById(R.id.in_application).performClick();
        // The application click opens a confirmation popup that repeats the email; only its commit
        // button sends the application.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(text(confirm.getContentView()).contains("finance@example.com"));
        confirm.getContentView().findViewById(R.id.in_application_commit).performClick();

        waitFor(() -> form.isFinishing());
        State.Invoice invoice = state.invoices.get(state.invoices.size() - 1);
        assertEquals(passenger.id, invoice.passengerId);
        assertEquals("finance@example.com", invoice.email);
        assertEquals("13955556666", invoice.contactPhone);
        assertEquals("张三", invoice.contacter);
        assertEquals("91340100MA2XXXXXX1", invoice.taxpayerNum);
        // invoiceFee must equal 53.5 exactly (delta 0), the same sum the list showed, and orderIds
        // must contain the two chosen orders.
        assertEquals(53.5, invoice.invoiceFee, 0);
        assertTrue(invoice.orderIds.containsAll(Arrays.asList(third.id, second.id)));
        assertTrue(list.isFinishing());
        assertEquals("申请提交成功!", ShadowToast.getTextOfLatestToast());

        // The records open with the application; the two orders have left the list.
        InvoiceRecordActivity records = started.start(InvoiceRecordActivity.class, shadowOf(form).getNextStartedActivity());
        RecyclerView recordRows = ((SwipeRecyclerView) records.findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor(() -> recordRows.getChildCount() == 1);
        assertTrue(text(recordRows).contains("53.50元"));
        assertTrue(text(recordRows).contains("待开"));
        // Reusing toList reopens the same special list; only the unchosen 23 order remains,
        // matching the backend's invoiced flags.
        InvoiceListActivity again = started.start(InvoiceListActivity.class, toList);
        waitFor(() -> again.recyclerView.getRecyclerView().getChildCount() == 1);
        assertTrue(text(again.recyclerView).contains("23.00元"));
        assertTrue(!state.invoiced(first.id) && state.invoiced(second.id) && state.invoiced(third.id));
    }

    @Test
    public void companyWithoutTaxNumberIsRefused() {
        // The company title type is left as it is and no tax number is filled, so validation stops
        // at the tax number with a toast and no popup.
        InvoiceApplicationActivity form = form();
        fill(form, R.id.in_title, "合肥某某科技有限公司");
        fill(form, R.id.in_email, "finance@example.com");
        fill(form, R.id.et_name, "张三");
        fill(form, R.id.et_id_card_number, "340104199001011234");
        form.findViewById(R.id.in_application).performClick();
        assertEquals("请填写税号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void badEmailIsRefused() {
        InvoiceApplicationActivity form = form();
        // With the personal type selected no tax number is needed, so validation reaches the
        // email, which has no dot after the @ and is refused.
        form.findViewById(R.id.rb_personal).performClick();
        fill(form, R.id.in_title, "张三");
        fill(form, R.id.in_email, "zhangsan@example");
        fill(form, R.id.et_name, "张三");
        fill(form, R.id.et_id_card_number, "340104199001011234");
        form.findViewById(R.id.in_application).performClick();
        assertEquals("电子邮箱校验失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
