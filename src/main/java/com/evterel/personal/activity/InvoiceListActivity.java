/*
 * Lets the user pick trips from a paged list and go on to an invoice application with their ids
 * and total. InvoiceListPresenter fetches pages for the type_flag extra and returns them through
 * showInvoiceList, which fills beans and the adapter. Item taps and the select-all box both edit
 * each bean's isSelect flag, selectedSet and the count and money labels, so these four must change
 * together. Every load, whether from onResume, pull-to-refresh or load-more, first runs
 * resetSelection, so no selection survives a reload.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceAdapter;
import com.evterel.personal.presenter.InvoiceListPresenter;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListBean;
import com.evterel.personal.entity.InvoiceListResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description:发票申请页
 */

public class InvoiceListActivity extends RxBaseActivity implements InvoiceListContract.View {

    public SwipeRecyclerView recyclerView;
    public CheckBox chooseAllCheckBox;
    TextView nextTv;
    InvoiceListPresenter presenter;
    private InvoiceAdapter adapter;
    private RelativeLayout nextLayout;
    private TextView moneyTv, tourNumTv, toolbarTv;
    private ImageView emptyImg;
    private String typeFlag;

    /**
     * page is 1-based and goes up by one per load-more; pageSize is the page length sent with each
     * presenter request.
     */
    private int page = 1;
    private int pageSize = 10;

    private List<InvoiceListBean> beans = new ArrayList<>();
    private Set<InvoiceListBean> selectedSet; //已勾选的订单项

    /**
     * Set around code-driven setChecked calls so the select-all listener ignores that one change.
     * The listener clears it when it fires, and the caller also clears it, because setChecked to
     * the current state fires no callback.
     */
    private boolean ignoreCheckChange;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);

        ImageView icon_iv = (ImageView) toolbar.findViewById(R.id.icon_iv);
        icon_iv.setOnClickListener(this::onBackClick);
        toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("发票申请");

        emptyImg = (ImageView) findViewById(R.id.empty_img);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recyclerView);
        chooseAllCheckBox = (CheckBox) findViewById(R.id.in_choose_all);
        moneyTv = (TextView) findViewById(R.id.tv_num_money);
        nextTv = (TextView) findViewById(R.id.tv_next);
        tourNumTv = (TextView) findViewById(R.id.tour_num);
        nextLayout = (RelativeLayout) findViewById(R.id.next_ly);

        // Passed unchanged to every getInvoiceList call; getStringExtra gives null when the extra
        // is absent.
        typeFlag = getIntent().getStringExtra("type_flag");

        selectedSet = new HashSet<>();

        initPresenter();
        initRecyclerView();
        initListeners();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1, then clears the select-all box so it
        // matches the empty selection.
        page = 1;
        loadData();
        //重置选择框
        chooseAllCheckBox.setText("全选");
        chooseAllCheckBox.setChecked(false);
    }

    public void initListeners() {

        //全选
        chooseAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A code-driven change only syncs the box with the items, so the bulk select or
                // deselect below must not run.
                if (ignoreCheckChange) {
                    ignoreCheckChange = false;
                    return;
                }

                // Unchecking clears every bean's flag here, then resetSelection empties the set
                // and zeroes both labels.
                if (!isChecked) {
                    //全选->全不选
                    for (int i = 0; i <= beans.size() - 1; i++) {
                        beans.get(i).isSelect = false;
                    }
                    chooseAllCheckBox.setText("全选");
                    resetSelection();
                } else {
                    //全不选->全选
                    selectedSet.clear();
                    double sumMoney = 0;
                    for (InvoiceListBean b : beans) {
                        b.isSelect = true;
                        sumMoney += b.realPay;
                        // The label is rewritten on each pass and ends with the full sum, e.g.
                        // realPay 12.5 and 30 gives "共¥42.50".
                        moneyTv.setText("共¥" + CommonUtil.d2s(sumMoney, "0.00"));
                        selectedSet.add(b);
                    }
                    chooseAllCheckBox.setText("取消全选");
                    tourNumTv.setText(beans.size() + "个行程");
                }
                adapter.notifyDataSetChanged();
            }
        });

        nextTv.setOnClickListener(this::onNextClick);

    }

    private void onNextClick(View view) {
        // An empty selection only shows a toast and opens nothing.
        if (selectedSet.size() == 0) {
            ToastUtil.showMessage(InvoiceListActivity.this, "您还没有选择订单");
        } else {
            StringBuilder ids = new StringBuilder();
            for (InvoiceListBean b : selectedSet) {
                ids.append(b.id);
                ids.append(",");
            }
            // Drops the trailing comma, e.g. "12,15," becomes "12,15"; the order follows HashSet
            // iteration, not tap order.
            ids.delete(ids.length() - 1, ids.length());
            Intent intent = new Intent(InvoiceListActivity.this, InvoiceApplicationActivity.class);
            intent.putExtra("orderIds", ids.toString());
            intent.putExtra("money", calculateTotalMoney());
            startActivity(intent);
        }
    }

    public void initRecyclerView() {
        adapter = new InvoiceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request; requestFailed lowers it again if the load
                // fails.
                page++;
                loadData();
            }
        });
        recyclerView.setRefreshing(true);

        adapter.setListener(new InvoiceAdapter.OnItemClickListener() {
            @Override
            public void onClick(InvoiceListBean bean) {
                if (!bean.isSelect()) {
                    bean.setSelect(true);
                    selectedSet.add(bean);

                    // When the last unselected item is tapped, e.g. the third of three, the box is
                    // checked without firing the bulk select.
                    if (selectedSet.size() == beans.size()) {
                        ignoreCheckChange = true;
                        chooseAllCheckBox.setChecked(true);
                        ignoreCheckChange = false;
                        chooseAllCheckBox.setText("取消全选");
                    }
                } else {
                    selectedSet.remove(bean);
                    bean.setSelect(false);

                    // Any deselection means not all items are picked, so the box is unchecked
                    // silently.
                    ignoreCheckChange = true;
                    chooseAllCheckBox.setChecked(false);
                    ignoreCheckChange = false;
                    chooseAllCheckBox.setText("全选");
                }
                tourNumTv.setText(selectedSet.size() + "个行程");
                // The money label is recomputed from the whole set rather than adjusted by the
                // tapped item.
                moneyTv.setText("共¥" + CommonUtil.d2s(calculateTotalMoney(), "0.00"));
            }
        });
    }

    //计算已勾选的订单的总金额
    private double calculateTotalMoney() {
        // Sums realPay over the selected beans only; an empty set gives 0.
        double sumMoney = 0;
        for (InvoiceListBean b : selectedSet) {
            sumMoney += b.realPay;
        }
        return sumMoney;
    }

    public void initPresenter() {
        presenter = new InvoiceListPresenter(this, this);
    }

    public void resetSelection() {
        // Only beans in the set can be flagged, so clearing these flags is enough.
        for (InvoiceListBean b : selectedSet) {
            b.isSelect = false;
        }
        selectedSet.clear();
        adapter.notifyDataSetChanged();
        moneyTv.setText("共¥0.00");
        tourNumTv.setText("0个行程");
        // This call is not guarded by ignoreCheckChange. If the box was checked, the listener's
        // unchecked branch runs and calls back here once; the second setChecked(false) changes
        // nothing.
        chooseAllCheckBox.setChecked(false);
    }

    public void loadData() {
        // Selection is cleared before the request, so a reply never meets flags left over from the
        // earlier list.
        resetSelection();

        presenter.getInvoiceList(typeFlag, page, pageSize);
    }

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void showInvoiceList(InvoiceListResult result) {
        recyclerView.complete();
        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            beans.clear();
        }
        // A total of 0 hides the next-step bar and adds nothing.
        if (result.total != 0) {
            nextLayout.setVisibility(View.VISIBLE);
            beans.addAll(result.data);
        } else {
            nextLayout.setVisibility(View.GONE);
        }
        // Load-more stays on while rows remain past this page, e.g. total 25 enables it on page 2
        // (25 > 20) and disables it on page 3 (25 > 30 is false).
        if (result.total > page * 10) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setInvoices(beans);

        if (beans.size() == 0) {
            showEmptyView(0);
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void requestFailed() {
        recyclerView.complete();
        // Rolls back the page raised by onLoadMore so the next load-more asks for the same page
        // again.
        if (page > 1) {
            page--;
        }
    }

    private void showEmptyView(int error) {
        emptyImg.setVisibility(View.VISIBLE);
        // Tapping the empty image hides it and puts the list back into the refreshing state, the
        // same call initRecyclerView makes at start.
        emptyImg.setOnClickListener(this::onEmptyClick);
    }

    private void onEmptyClick(View view) {
        hideEmptyView();
        recyclerView.setRefreshing(true);
    }

    private void hideEmptyView() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
