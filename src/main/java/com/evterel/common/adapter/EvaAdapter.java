/*
 * Lists evaluation options as check boxes in a RecyclerView, and a click leaves at most one of
 * them checked. A click rewrites the checked flags of the whole list and rebinds every row. The
 * selection therefore lives in the flags on the EvaInfo objects, not in the check box widgets, and
 * getSelectedContent reads it back from those flags.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evterel.common.R;
import com.evterel.component.entity.EvaInfo;

import java.util.ArrayList;
import java.util.List;

public class EvaAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<EvaInfo> evaInfos;

    public EvaAdapter(Context context) {
        this.context = context;
        evaInfos = new ArrayList<>();
    }

    public void setEvaInfos(List<EvaInfo> evaInfos) {
        this.evaInfos = evaInfos;
        notifyDataSetChanged();
    }

    public List<EvaInfo> getEvaInfos() {
        return evaInfos;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ViewHolder) viewHolder, i);
    }

    @NonNull
    public ViewHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eva_item, viewGroup, false));
    }

    public void bindHolder(@NonNull ViewHolder viewHolder, int i) {
        EvaInfo evaInfo = evaInfos.get(i);
        viewHolder.checkBox.setText(evaInfo.content);
        viewHolder.checkBox.setChecked(evaInfo.checked);
        // The listener captures this row's EvaInfo; every toggle calls notifyDataSetChanged, so
        // recycled rows are rebound with their current entry before the next click.
        viewHolder.checkBox.setOnClickListener(v -> toggleSelection(viewHolder, evaInfo, v));
    }

    private void toggleSelection(@NonNull ViewHolder viewHolder, EvaInfo evaInfo, View v) {
        viewHolder.checkBox.requestFocus();
        // Clicking the checked option clears the selection entirely. Clicking any other option
        // clears all flags and checks only that one, e.g. with B checked, a click on C leaves only
        // C checked.
        if (evaInfo.checked) {
            for (EvaInfo info : evaInfos) {
                info.checked = false;
            }
        } else {
            for (EvaInfo info : evaInfos) {
                info.checked = false;
            }
            evaInfo.checked = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return evaInfos.size();
    }

    /**
     * Returns the content of the first checked entry, or an empty string when none is checked.
     */
    public String getSelectedContent() {
        for (EvaInfo serviceConfig : evaInfos) {
            if (serviceConfig.checked)
                return serviceConfig.content;
        }
        return "";
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.eva_checkbox);
        }
    }
}
