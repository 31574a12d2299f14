package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for BRVAH's BaseQuickAdapter (served only as 4.x, another API on androidx): a
 * RecyclerView adapter over a list, one row layout, rows bound by convert. Optional header views
 * and footer views each share one vertical row above and below the data, and an empty view takes
 * the data's place while the list is empty (with the header and footer too after
 * setHeaderFooterEmpty). Item positions given to the listeners count data rows only.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int HEADER = 0x111;
    private static final int ITEM = 0x222;
    private static final int FOOTER = 0x333;
    private static final int EMPTY = 0x555;

    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private boolean headerWithEmpty;
    private boolean footerWithEmpty;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public int addHeaderView(View header) {
        return addHeaderView(header, -1);
    }

    public int addHeaderView(View header, int index) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (index < 0 || index > headerLayout.getChildCount()) {
            index = headerLayout.getChildCount();
        }
        headerLayout.addView(header, index);
        notifyDataSetChanged();
        return index;
    }

    public void removeHeaderView(View header) {
        if (headerLayout != null) {
            headerLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public int addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
        return footerLayout.getChildCount() - 1;
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void setHeaderFooterEmpty(boolean isHeadAndEmpty, boolean isFootAndEmpty) {
        headerWithEmpty = isHeadAndEmpty;
        footerWithEmpty = isFootAndEmpty;
        notifyDataSetChanged();
    }

    /**
     * 1 while any header view is added, else 0: the adapter position of the first data row.
     */
    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private boolean showsEmpty() {
        return emptyLayout != null && data.isEmpty();
    }

    /**
     * The view of the given id in the row at the given adapter position, or null while that row
     * is not laid out.
     */
    public View getViewByPosition(RecyclerView recyclerView, int position, int viewId) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    /**
     * No load-more row is counted, as this stub has no loading footer, unlike BRVAH's adapter,
     * which adds one while load more is enabled.
     */
    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return 1 + (headerWithEmpty ? getHeaderLayoutCount() : 0) + (footerWithEmpty ? getFooterLayoutCount() : 0);
        }
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            boolean header = headerWithEmpty && getHeaderLayoutCount() == 1;
            if (header && position == 0) {
                return HEADER;
            }
            return position == (header ? 1 : 0) ? EMPTY : FOOTER;
        }
        if (position < getHeaderLayoutCount()) {
            return HEADER;
        }
        return position - getHeaderLayoutCount() < data.size() ? ITEM : FOOTER;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == HEADER) {
            view = detach(headerLayout);
        } else if (viewType == FOOTER) {
            view = detach(footerLayout);
        } else if (viewType == EMPTY) {
            view = detach(emptyLayout);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        K holder = createBaseViewHolder(view);
        holder.adapter = this;
        if (viewType == ITEM) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Always builds a plain BaseViewHolder cast to K, so a subclass holder type works only if this
     * method is overridden, whereas BRVAH finds K from the adapter's generic type by reflection
     * and instantiates it.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == ITEM) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        }
    }

    void onChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (onItemChildClickListener != null && position >= 0) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
