package com.evterel.component.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evterel.component.app.AppManager;
import com.evterel.component.permission.PermissionHelper;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.PermissionUtil;

/**
 * Base of the app's screens: sets the layout, then the views, then the tool bar (which may show
 * what the views read), keeps the screen's subscriptions in rxManager and registers the screen
 * with AppManager while it lives.
 */
public abstract class RxBaseActivity extends AppCompatActivity {

    protected RxManager rxManager = new RxManager();

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    /**
     * Whether the screen may be closed by a swipe from its edge.
     */
    public boolean isEnableSwipe() {
        return true;
    }

    public void initToolBar() {
    }

    /**
     * A hook for screens that set up a list; the base calls it nowhere, each screen calls its own.
     */
    public void initRecyclerView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().register(this);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
        initToolBar();
    }

    /**
     * Asks for the permissions (through PermissionHelper) and tells callBack whether all were
     * granted, with requestCode.
     */
    public void requestPermission(PermissionUtil.PermissionCallBack callBack, int requestCode, String... permissions) {
        rxManager.add(new PermissionHelper(this).request(permissions)
                .subscribe(granted -> {
                    if (granted) callBack.onGranted(requestCode);
                    else callBack.onDenied(requestCode);
                }));
    }

    @Override
    protected void onDestroy() {
        rxManager.clear();
        AppManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
