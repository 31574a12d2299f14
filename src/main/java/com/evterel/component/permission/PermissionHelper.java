/*
 * Wraps permission checks in an Observable that does its work on subscribe. If every permission is
 * already granted, or the system is older than Android M, it emits true at once. Otherwise it
 * finds or adds a fragment without a view under a fixed tag, asks through it, and emits the
 * combined result when the system answers. The fragment holds one callback, so a second request
 * made before the first answers replaces it.
 */
package com.evterel.component.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.functions.Action1;

/**
 * Asks for runtime permissions through a fragment without a view added to the activity, and
 * emits once whether all of them were granted.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    private final FragmentActivity activity;

    public PermissionHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Below Android M permissions are granted at install, so this returns true.
     */
    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(subscriber -> {
            boolean all = true;
            for (String permission : permissions) {
                // With &= one missing permission makes the result false, while an empty list stays
                // true.
                all &= isGranted(permission);
            }
            if (all) {
                subscriber.onNext(true);
                subscriber.onCompleted();
                return;
            }
            requestFragment().request(permissions, granted -> {
                subscriber.onNext(granted);
                subscriber.onCompleted();
            });
        });
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment at once, so requestPermissions can be called on it
            // in the same pass.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        private Action1<Boolean> callback;

        void request(String[] permissions, Action1<Boolean> callback) {
            this.callback = callback;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) return;
            // An empty result array counts as denied; otherwise every entry must be granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The callback is cleared before it runs, so a repeated result cannot emit twice.
            Action1<Boolean> done = callback;
            callback = null;
            done.call(granted);
        }
    }
}
