/*
 * Starts the version request in the constructor, running it on an IO thread with results on the
 * main thread, so creating the object is all a caller does. The answer goes to onVersion, which
 * compares versionCode with the installed one. On every path exactly one listener method ends the
 * check: onNoVersion, or onNext from a dialog button.
 */
package com.evterel.component.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evterel.component.ApiService;
import com.evterel.component.AppConfig;
import com.evterel.component.network.ApiClient;
import com.evterel.component.network.ResponseTransformer;
import com.evterel.component.utils.Log;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the backend for the latest version of the app. With none newer, or when the question
 * fails, the launch goes on at once (onNoVersion); a newer one is offered first, and the launch
 * goes on after the passenger's answer (onNext).
 */
public class UpdateHelper {

    public interface OnNextListener {
        void onNext();

        void onNoVersion();
    }

    public static class Version {
        public int versionCode;
        public String versionName;
        public String content;
        public String url;
    }

    private final Context context;
    private final OnNextListener listener;

    public UpdateHelper(Context context, OnNextListener listener) {
        this.context = context;
        this.listener = listener;
        // ResponseTransformer turns any code other than 1 into an error, so backend refusals also
        // land in the error branch below.
        ApiClient.getInstance().createApi(AppConfig.HOST, ApiService.class)
                .getLatestVersion(AppConfig.APP_KEY)
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVersion, e -> {
                    Log.e("UpdateHelper", "version check failed " + e);
                    listener.onNoVersion();
                });
    }

    private void onVersion(Version version) {
        // An equal or lower versionCode means no update, and a null data field counts the same.
        if (version == null || version.versionCode <= currentVersionCode()) {
            listener.onNoVersion();
            return;
        }
        // setCancelable(false) stops back and outside taps from closing the dialog, so the
        // listener always hears onNext from one of the two buttons.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.versionName)
                .setMessage(version.content)
                .setCancelable(false)
                .setPositiveButton("立即更新", (d, w) -> {
                    // Opens the update URL with whatever app handles ACTION_VIEW, then lets the
                    // launch go on.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                    listener.onNext();
                })
                .setNegativeButton("以后再说", (d, w) -> listener.onNext())
                .show();
    }

    private int currentVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 when the package is not found makes any server versionCode above 0 count
            // as newer.
            return 0;
        }
    }
}
