/*
 * Lists business types read once, in the constructor, from a JSON array stored in preferences
 * under "homeList". Each row shows an entry's label, and tapping it opens InvoiceListActivity with
 * the entry's value passed as "type_flag". There is no way to reload the list afterwards, so
 * changes to the stored JSON show only in a new adapter.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.common.entity.HomeInfo;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.StringUtils;
import com.evterel.personal.R;
import com.evterel.personal.activity.InvoiceListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.BusinessViewHolder> {

    private List<HomeInfo> homeInfos;
    private Context context;

    public BusinessAdapter(Context context){
        this.context = context;
        homeInfos = new ArrayList<>();

        // The empty default means a missing key gives an empty list rather than a parse attempt.
        String homeListStr = XApp.getPreferences().getString("homeList","");
        if (!TextUtils.isEmpty(homeListStr)){
            List<HomeInfo> homeInfoList = new Gson().fromJson(homeListStr,new TypeToken<List<HomeInfo>>(){}.getType());
            homeInfos.addAll(homeInfoList);
        }
    }

    @NonNull
    @Override
    public BusinessViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p_business_item,viewGroup,false);
        return new BusinessViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BusinessViewHolder businessViewHolder, int i) {

        HomeInfo homeInfo = homeInfos.get(i);

        businessViewHolder.labelTv.setText(homeInfo.getLabel());

        // The listener is set again on every bind so a reused holder opens the item now at its
        // position.
        businessViewHolder.rootView.setOnClickListener(view -> {
            openInvoiceList(homeInfo, view);
        });



    }

    private void openInvoiceList(HomeInfo homeInfo, View view) {
        // Entries whose value is blank are shown but ignore taps.
        if (StringUtils.isBlank(homeInfo.getValue()))
            return;
        Intent intent  = new Intent(context, InvoiceListActivity.class);

        intent.putExtra("type_flag", homeInfo.getValue());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return homeInfos.size();
    }

    class BusinessViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView labelTv;

        public BusinessViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            labelTv = itemView.findViewById(R.id.business);
        }
    }
}
