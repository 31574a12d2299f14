package com.evterel.component.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.component.rxmvp.RxManager;

/**
 * Base of the pages of a ViewPager that load only when shown: loadData runs the first time the
 * page is visible to the user with its view made, onLazyStop each time a page that was shown is
 * turned away from.
 */
public abstract class RxLazyFragment extends Fragment {

    protected RxManager rxManager = new RxManager();

    private View contentView;
    private boolean loaded;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    protected void loadData() {
    }

    protected void onLazyStop() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        if (getUserVisibleHint()) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean wasVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (contentView == null) return;
        if (isVisibleToUser && !loaded) {
            loaded = true;
            loadData();
        } else if (!isVisibleToUser && wasVisible && loaded) {
            onLazyStop();
        }
    }

    @Override
    public void onDestroy() {
        rxManager.clear();
        super.onDestroy();
    }
}
