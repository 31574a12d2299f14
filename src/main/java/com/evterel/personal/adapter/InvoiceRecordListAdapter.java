/*
 * Fills a RecyclerView with invoice request rows. setRecords swaps in the list and redraws it,
 * onCreateViewHolder inflates the row layout and caches its child views in a holder, and
 * onBindViewHolder copies one record's fee, creation time, remark and status into those views. The
 * holder is the only state shared between creation and binding, so the row layout must contain
 * every id the holder looks up.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceRecordBean;

import java.util.ArrayList;
import java.util.List;

public class InvoiceRecordListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<InvoiceRecordBean> records;
    private OnItemClickListener listener;

    public InvoiceRecordListAdapter(Context context) {
        this.context = context;
        records = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so later edits to that list only appear after another
     * notifyDataSetChanged.
     */
    public void setRecords(List<InvoiceRecordBean> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * still passed so the layout params from the XML apply.
     */
    public InvoiceRecordViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_record_item,
                parent, false);
        return new InvoiceRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecordView((InvoiceRecordViewHolder) holder, position);
    }

    /**
     * A null entry returns before any view is set, so a recycled holder keeps whatever the
     * previous row wrote into it.
     */
    public void bindRecordView(InvoiceRecordViewHolder holder, int position) {
        InvoiceRecordBean bean = records.get(position);
        if (bean == null) {
            return;
        }
        // The fee is formatted with the pattern 0.00 and then the yuan suffix is appended.
        holder.moneyText.setText(CommonUtil.d2s(bean.invoiceFee, "0.00") + "元");
        holder.timeText.setText(TimeUtil.YearMonHm(bean.created));

        // The remark is cleared on null because holders are reused; otherwise an earlier row's
        // remark would stay visible.
        if (bean.remark != null) {
            holder.remarkText.setText(bean.remark);
        } else {
            holder.remarkText.setText("");
        }

        //1-待开票  2-已开票  其他-驳回
        if (bean.status == 1) {
            holder.openedIcon.setVisibility(View.GONE);
            holder.waitOpenText.setText("待开");
            holder.waitOpenText.setVisibility(View.VISIBLE);
        } else if (bean.status == 2) {
            holder.openedIcon.setVisibility(View.VISIBLE);
            holder.waitOpenText.setVisibility(View.GONE);
        } else {
            holder.openedIcon.setVisibility(View.GONE);
            holder.waitOpenText.setText("驳回");
            holder.waitOpenText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list setRecords last stored; before that, the
        // constructor's empty list makes it zero.
        return records.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding does not repeat
     * findViewById for every record.
     */
    class InvoiceRecordViewHolder extends RecyclerView.ViewHolder {

        TextView moneyText;
        TextView timeText;
        ImageView openedIcon;
        TextView waitOpenText;
        TextView remarkText;
        View rootView;

        public InvoiceRecordViewHolder(View itemView) {
            super(itemView);
            moneyText = itemView.findViewById(R.id.in_record_money);
            waitOpenText = itemView.findViewById(R.id.in_record_waite_open);
            timeText = itemView.findViewById(R.id.in_record_time);
            remarkText = itemView.findViewById(R.id.in_record_remark);
            openedIcon = itemView.findViewById(R.id.in_record_opened);
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }

    public interface OnItemClickListener {
        void onClick(long id, int postion);
    }
}
