/*
 * Splash screen that gates app startup. It first makes sure six permissions are held: location,
 * phone state, external storage and two Wi-Fi permissions. It then runs three environment checks
 * in order and hands off to the presenter's update check only when none of them stops the chain. A
 * check that fails shows a non-cancelable dialog, and that dialog's buttons decide what happens
 * next. While the activity is started it is registered with LocReceiver, so each location fix it
 * receives is forwarded to presenter.loadCompany.
 */
package com.evterel.common.mvp.splash;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.evterel.common.R;
import com.evterel.component.app.AppManager;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.cat.Cat;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.permission.PermissionHelper;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.RootUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.utils.emulator.EmulatorCheckUtil;
import com.evterel.component.widget.MsgDialog;

import rx.functions.Action1;

public class SplashActivity extends RxBaseActivity implements SplashContract.View, LocObserver {

    SplashContract.Presenter presenter;
    PermissionHelper permissionHelper;

    @Override
    public RxManager getRxManager() {
        return rxManager;
    }

    @Override
    public void actFinish() {
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        permissionHelper = new PermissionHelper(this);
        // The activity is passed as both the Context and the View, and the presenter uses it to
        // start the main screen and to finish this one.
        presenter = new SplashPresenter(this, this);
        verifyPermissions();
    }

    private void verifyPermissions() {
        // match is true when at least one of the six permissions is missing. In that case the
        // explanation dialog comes first and the actual request waits for the confirm button; when
        // all six are held, startup goes straight to the checks.
        boolean match = !(permissionHelper.isGranted(Manifest.permission.READ_PHONE_STATE)
                && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissionHelper.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && permissionHelper.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                && permissionHelper.isGranted(Manifest.permission.ACCESS_WIFI_STATE)
                && permissionHelper.isGranted(Manifest.permission.CHANGE_WIFI_STATE));

        if (match) {
            // The dialog lists the reasons for the permissions: location for positioning, phone
            // state for device information and storage for saving files.
            new MsgDialog.Builder(this)
                    .setTitle("权限说明")
                    .setMessage("app将获取以下权限:\n" +
                            "\t1.位置权限用于提供定位服务\n" +
                            "\t2.读取手机状态权限用于获取设备信息\n" +
                            "\t3.外部存储读写权限用于存储一些文件")
                    .setPositiveButton("确定", () -> {
                        checkPermission();
                    })
                    .create()
                    .cancelable(false)
                    .showDialog();
        } else {
            proceedAfterChecks();
        }
    }

    /**
     * Returns true when it has shown the warning dialog, and the caller then stops. From there the
     * dialog drives the flow: "exit" finishes every activity through AppManager, and "continue"
     * dismisses the dialog and calls presenter.checkUpdate directly.
     */
    private boolean checkRootAccess() {
        boolean hasRoot = false;

        boolean isXposedExits = RootUtil.isXposedExists();//是否安装Xposed
        if (RootUtil.isRoot() || isXposedExits) {
            hasRoot = true;
            DialogInterface.OnClickListener exitClickListener = (dialog, which) -> AppManager.getInstance().finishAll();
            DialogInterface.OnClickListener goClickListener = (dialog, which) -> {
                dialog.dismiss();
                presenter.checkUpdate();
            };
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到您的手机已取得root权限或安装了xposed\n可能会存在账户安全问题,是否继续？")
                    .setNegativeButton("退出应用", exitClickListener)
                    .setPositiveButton("我知道了", goClickListener)
                    .create();
            // Without this, a back press could close the dialog with neither button chosen, and
            // nothing would then move the splash screen forward.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        return hasRoot;
    }

    /**
     * Follows the same pattern as checkRootAccess, this time triggered by the emulator detector.
     * Its "continue" button also jumps straight to checkUpdate, so the root check that follows in
     * proceedAfterChecks is skipped.
     */
    private boolean checkEmulator() {
        boolean hasEmulator = false;

        boolean isEmulator = EmulatorCheckUtil.getSingleInstance().isEmulator(this);
        if (isEmulator) {
            hasEmulator = true;

            DialogInterface.OnClickListener exitClickListener = (dialog, which) -> AppManager.getInstance().finishAll();
            DialogInterface.OnClickListener goClickListener = (dialog, which) -> {
                dialog.dismiss();
                presenter.checkUpdate();
            };
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("检测到当前运行环境可能为模拟器\n可能会存在账户安全问题,是否继续？")
                    .setNegativeButton("退出应用", exitClickListener)
                    .setPositiveButton("我知道了", goClickListener)
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        return hasEmulator;
    }

    /**
     * Unlike the root and emulator dialogs, this one offers no way to continue: its only button
     * finishes this activity.
     */
    private boolean checkCatIllegal() {
        boolean illegal = false;

        Cat cat = new Cat(this);
        final boolean legal = cat.check();
        if (!legal) {
            illegal = true;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("非法应用")
                    .setPositiveButton(R.string.ok, (dialogInterface, which) -> SplashActivity.this.finish())
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }

        return illegal;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is registered only between onStart and onStop, so location fixes that
        // arrive while the screen is stopped never reach loadCompany.
        LocReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public void checkPermission() {
        // Requests the same six permissions that verifyPermissions tests. A true emission
        // continues to the checks, while a false one shows a "required permissions not granted,
        // exiting" toast and finishes the activity.
        permissionHelper.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe((Action1<Boolean>) granted -> {
                    if (granted) {
                        proceedAfterChecks();
                    } else {
                        ToastUtil.showMessage(this, "未能获得必要权限，即将退出");
                        SplashActivity.this.finish();
                    }
                });
    }

    /**
     * The checks run in a fixed order, and each returns true when it has shown a dialog, so at
     * most one dialog appears. For example, on a rooted emulator only the emulator dialog is
     * shown. checkUpdate is called here only when all three checks pass.
     */
    private void proceedAfterChecks() {
        if (checkCatIllegal()) return;
        if (checkEmulator()) return;
        if (checkRootAccess()) return;
        presenter.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void receiveLoc(EmLoc loc) {
        // Every fix is forwarded, and the presenter's subscription guard ignores repeat calls
        // while a load is held.
        presenter.loadCompany(loc.latitude, loc.longitude, loc.adCode, loc.cityCode);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
