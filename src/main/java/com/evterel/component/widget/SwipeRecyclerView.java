/*
 * Builds its own SwipeRefreshLayout around a RecyclerView and sends both signals to one
 * OnLoadListener. The refresh listener forwards pulls, and a scroll listener calls loadMore when a
 * downward scroll shows the adapter's last item. loadingMore and the refresh indicator stop a
 * load-more from starting during a refresh or another load-more; complete() clears both.
 */
package com.evterel.component.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list that refreshes when pulled down and loads more when scrolled to its last row. Both go to
 * the OnLoadListener; the caller ends either with complete(). setRefreshing(true) shows the
 * refresh indicator and starts a refresh as a pull would.
 */
public class SwipeRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private OnLoadListener onLoadListener;
    private boolean loadMoreEnable = true;
    /**
     * True from the onLoadMore call until complete() or stopLoading(). While it is true, no
     * further load-more starts.
     */
    private boolean loadingMore;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (onLoadListener != null) {
                onLoadListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means the content is moving toward its end. Scrolling back up while at
                // the last row does not trigger a load.
                if (dy > 0 && atLastRow()) {
                    loadMore();
                }
            }
        });
    }

    private boolean atLastRow() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only a LinearLayoutManager or a subclass can report the last row; any other manager, or
        // no adapter, never loads more. With 20 items, the last visible position must be 19.
        return manager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    private void loadMore() {
        // Skipped while disabled, while a load-more is pending, during a refresh, or with no
        // listener. loadingMore is set before the callback, so scroll events that follow are
        // ignored until complete().
        if (loadMoreEnable && !loadingMore && !swipeRefreshLayout.isRefreshing() && onLoadListener != null) {
            loadingMore = true;
            onLoadListener.onLoadMore();
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        // Turning this off does not end a load-more that is already running.
        loadMoreEnable = enable;
    }

    public void setRefreshEnable(boolean enable) {
        // Disables only the pull gesture; setRefreshing(true) still shows the indicator and calls
        // onRefresh.
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setRefreshing(boolean refreshing) {
        // setRefreshing(false) only hides the indicator. It neither calls the listener nor clears
        // loadingMore.
        swipeRefreshLayout.setRefreshing(refreshing);
        // onRefresh is called even if a refresh is already showing, so each setRefreshing(true)
        // gives another callback.
        if (refreshing && onLoadListener != null) {
            onLoadListener.onRefresh();
        }
    }

    /**
     * Hides the refresh indicator; a load-more in progress goes on.
     */
    public void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Ends the refresh or load-more in progress, so that the next pull or scroll starts another.
     */
    public void complete() {
        stopRefresh();
        loadingMore = false;
    }

    /**
     * Same as complete().
     */
    public void stopLoading() {
        complete();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
