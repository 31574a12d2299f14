package com.evterel.component.utils;

/**
 * The answer to a permission request of RxBaseActivity.requestPermission.
 */
public class PermissionUtil {

    public interface PermissionCallBack {
        void onGranted(int requestCode);

        void onDenied(int requestCode);

        void showRationale(String[] permission, int requestCode);
    }
}
