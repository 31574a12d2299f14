/*
 * Shows orders that can be invoiced. Each row shows the time, the real payment with 元, the start
 * and end addresses and a selection mark. Rows are grouped by groupTag, and the tag label appears
 * only on the first row of each group. As a StickyAdapter it hands out the item at a position for
 * the sticky header decoration. A tap goes to the listener, and the mark is then redrawn from the
 * item's isSelect.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.decoration.Sticky;
import com.evterel.component.decoration.StickyAdapter;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.InvoiceListBean;

import java.util.ArrayList;
import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> implements StickyAdapter {

    private Context context;
    private List<InvoiceListBean> invoices;

    private OnItemClickListener listener;

    /**
     * Without a listener, taps do nothing and the selection mark never changes.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public InvoiceAdapter(Context context) {
        this.context = context;

        invoices = new ArrayList<>();
    }

    /**
     * The given list replaces the current one as is, and every row is redrawn.
     */
    public void setInvoices(List<InvoiceListBean> invoices) {
        this.invoices = invoices;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InvoiceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invoice_application_item, viewGroup, false);

        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InvoiceViewHolder invoiceViewHolder, int i) {
        InvoiceListBean invoice = invoices.get(i);
        // A null entry leaves the holder unbound, with no texts and no click listener set.
        if (invoice == null)
            return;

        invoiceViewHolder.timeTv.setText(TimeUtil.YearMonHm(invoice.created));
        // The amount is formatted by CommonUtil.d2s with the "0.00" pattern, and 元 is appended.
        invoiceViewHolder.moneyTv.setText(CommonUtil.d2s(invoice.realPay,
                "0.00") + "元");
        invoiceViewHolder.startPlaceTv.setText(invoice.getStartSite().address);
        invoiceViewHolder.endPlaceTv.setText(invoice.getEndSite().address);
        if (invoice.isSelect()) {
            invoiceViewHolder.selectImg.setImageResource(R.mipmap.p_choosed);
        } else {
            invoiceViewHolder.selectImg.setImageResource(R.mipmap.p_unchoose);
        }

        invoiceViewHolder.groupTagTv.setText(invoice.groupTag());

        // The tag shows on row 0 and wherever the tag differs from the previous row; tags A, A, B
        // give visible, hidden, visible.
        if (i == 0) {
            invoiceViewHolder.groupTagTv.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.equals(invoices.get(i - 1).groupTag(), invoice.groupTag())) {
                invoiceViewHolder.groupTagTv.setVisibility(View.VISIBLE);
            } else {
                invoiceViewHolder.groupTagTv.setVisibility(View.GONE);
            }
        }

        // The mark is redrawn from isSelect right after the listener runs, so a selection change
        // the listener makes shows without a notify call.
        invoiceViewHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(invoice);
                if (invoice.isSelect()) {
                    invoiceViewHolder.selectImg.setImageResource(R.mipmap.p_choosed);
                } else {
                    invoiceViewHolder.selectImg.setImageResource(R.mipmap.p_unchoose);
                }
            }
        });

        // Holders are marked non-recyclable, so a bound holder is not handed back for reuse with
        // another row.
        invoiceViewHolder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    @Override
    public Sticky getSticky(int position) {
        // Positions outside the list, including negative ones, return null rather than throwing.
        if (invoices != null && position < invoices.size() && position >= 0) {
            return invoices.get(position);
        }
        return null;
    }

    class InvoiceViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        TextView moneyTv;
        TextView startPlaceTv;
        TextView endPlaceTv;
        TextView groupTagTv;
        ImageView selectImg;

        public InvoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            selectImg = itemView.findViewById(R.id.iv_select_img);
            timeTv = itemView.findViewById(R.id.in_time);
            moneyTv = itemView.findViewById(R.id.tv_money);
            startPlaceTv = itemView.findViewById(R.id.in_start_place);
            endPlaceTv = itemView.findViewById(R.id.in_end_place);
            groupTagTv = itemView.findViewById(R.id.tv_time);
        }
    }

    public interface OnItemClickListener {
        void onClick(InvoiceListBean invoiceListBean);
    }
}
