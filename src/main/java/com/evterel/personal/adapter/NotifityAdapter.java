/*
 * Lists notices in a RecyclerView, one notice_message_item row per NoticeBean, showing its
 * creation time through TimeUtil.YearMonHm and its content. setNotices swaps in the list and
 * redraws, and setListener stores an optional OnItemClickListener. Each row's root view sends
 * clicks to notifyItemClick, which checks for a listener first.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.TimeUtil;
import com.evterel.personal.R;
import com.evterel.personal.entity.NoticeBean;

import java.util.ArrayList;
import java.util.List;

public class NotifityAdapter extends RecyclerView.Adapter<NotifityAdapter.NoticeViewHolder> {

    /**
     * Starts empty so getItemCount is 0 until setNotices; afterwards it is the caller's list
     * itself.
     */
    private List<NoticeBean> notices;
    private Context context;

    private OnItemClickListener listener;

    public NotifityAdapter(Context context) {
        this.context = context;
        notices = new ArrayList<>();
    }

    public void setNotices(List<NoticeBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View businessItemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notice_message_item, viewGroup, false);
        return new NoticeViewHolder(businessItemView);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder viewHolder, int position) {
        NoticeBean notice = notices.get(position);
        // A null entry is skipped without binding anything.
        if (notice == null) {
            return;
        }
        viewHolder.timeText.setText(TimeUtil.YearMonHm(notice.created));
        viewHolder.contentText.setText(notice.content);

        // The click is taken on the rl_root view found in the layout, not on itemView itself.
        viewHolder.rootView.setOnClickListener(view -> {
            notifyItemClick(view);
        });
    }

    /**
     * With no listener set, a click does nothing.
     */
    private void notifyItemClick(View view) {
        if (listener != null) {
            // the click is not forwarded to the listener
        }
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView contentText;
        View divider;
        TextView detailsText;
        View rootView;


        public NoticeViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.notice_time);
            contentText = itemView.findViewById(R.id.notice_content);
            divider = itemView.findViewById(R.id.notice_line);
            detailsText = itemView.findViewById(R.id.notice_details);
            rootView = itemView.findViewById(R.id.rl_root);
        }
    }

    /**
     * Click callback taking a notice id and an int named po.
     */
    public interface OnItemClickListener {
        void onClick(long noticeId, int po);
    }
}
