/*
 * Invoice request screen. Its toolbar has a back action and a right-hand "申请记录" action that opens
 * InvoiceRecordActivity. Below it is a vertical list filled by BusinessAdapter.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.adapter.BusinessAdapter;

public class InvoiceActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    BusinessAdapter adapter;

    /**
     * super.initToolBar() is not called here, unlike the feedback screens; the whole toolbar comes
     * from cus_toolbar.
     */
    @Override
    public void initToolBar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(this::onBackClick);
        cusToolbar.setTitle("发票申请");
        cusToolbar.setRightText("申请记录", this::onRecordClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRecordClick(View v) {
        startActivity(new Intent(this, InvoiceRecordActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BusinessAdapter(this);
        // Vertical and not reversed, so items run top to bottom in adapter order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
