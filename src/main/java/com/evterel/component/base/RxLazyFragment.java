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
 * Base of the pages of a pager: the view is made and set up as any fragment's, and the data is
 * loaded once, the first time the page is visible to the user (a pager keeps the pages beside the
 * shown one alive without showing them).
 */
public abstract class RxLazyFragment extends Fragment {

    protected RxManager rxManager = new RxManager();

    private View rootView;
    private boolean loaded;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    /** Loads the page's data; called once, when the page is first visible. */
    protected void loadData() {
    }

    /** A page's hook for its own fetch again (carpool's runs load and refresh through it). */
    protected void onLazyStop() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (!loaded && rootView != null && getUserVisibleHint()) {
            loaded = true;
            loadData();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onDestroy() {
        rxManager.clear();
        super.onDestroy();
    }
}
