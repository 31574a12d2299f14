package com.evterel.component.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterel.component.entity.EmLoc;
import com.evterel.component.rxmvp.RxManager;

/**
 * Base of the business fragments of the home screen. The home screen asks a fragment to load
 * when its tab is shown (lazyLoad) and to stop when it is hidden (endLoad); a fragment asked
 * before its view exists loads once the view is made.
 */
public abstract class RxBaseFragment extends Fragment {

    protected RxManager rxManager = new RxManager();
    protected Activity activity;
    /** The fragment's own view, as onCreateView made it. */
    protected View contentView;

    private boolean loadWhenCreated;

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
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
        initViews(savedInstanceState);
        if (loadWhenCreated) {
            loadWhenCreated = false;
            beginLoad();
        }
    }

    public void lazyLoad() {
        if (getView() == null) {
            loadWhenCreated = true;
        } else {
            beginLoad();
        }
    }

    public void beginLoad() {
    }

    public void endLoad() {
        loadWhenCreated = false;
    }

    /**
     * The view that takes the fragment's back action; the home screen clicks it on back.
     */
    public View getEmptyView() {
        return getActionView();
    }

    public View getActionView() {
        return null;
    }

    public void receiveLoc(EmLoc loc) {
    }

    public void onOrderStatusChange(long orderId, int status, String serviceType) {
    }

    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String status) {
    }

    @Override
    public void onDestroy() {
        rxManager.clear();
        super.onDestroy();
    }
}
