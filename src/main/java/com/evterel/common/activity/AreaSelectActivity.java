/*
 * Shows a list of region area items passed in by the caller under the "region" extra and returns
 * the one tapped. initViews reads the list, shows each item's area name in a row, and on a tap
 * puts that item under "data" with RESULT_OK and finishes. The toolbar back icon finishes without
 * setting a result.
 */
package com.evterel.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;

import java.util.ArrayList;

public class AreaSelectActivity extends RxBaseActivity {

  private BaseQuickAdapter<RegionAreaItem, BaseViewHolder> adapter;

  @Override
  public int getLayoutId() {
    return R.layout.activity_area_select;
  }

  @Override
  public void initToolBar() {
    super.initToolBar();
    CusToolbar cusToolbar = findViewById(R.id.areaSelectCtl);
    cusToolbar.setTitle("选择区域")
      .setLeftIcon(R.mipmap.center_back_black, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          finish();
        }
      });
  }

  @Override
  public void initViews(Bundle savedInstanceState) {
    RecyclerView areaRv = findViewById(R.id.areaSelectRv);
    areaRv.setLayoutManager(new LinearLayoutManager(this));

    // The extra must hold an ArrayList of RegionAreaItem, otherwise this cast throws.
    ArrayList<RegionAreaItem> data = (ArrayList<RegionAreaItem>) getIntent().getSerializableExtra("region");

    adapter = new BaseQuickAdapter<RegionAreaItem, BaseViewHolder>(R.layout.item_area_select, data) {

      @Override
      protected void convert(BaseViewHolder helper, RegionAreaItem item) {
        helper.setText(R.id.nameTv, item.area);
      }
    };

    areaRv.setAdapter(adapter);

    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position indexes the adapter's data, which is the list read from the "region" extra.
        RegionAreaItem item = (RegionAreaItem) adapter.getData().get(position);
        Intent intent = new Intent();
        intent.putExtra("data",item);
        // The caller receives the chosen item under the "data" key of the result intent.
        setResult(RESULT_OK,intent);
        finish();
      }
    });
  }

  @Override
  public boolean isEnableSwipe() {
    return false;
  }
}
