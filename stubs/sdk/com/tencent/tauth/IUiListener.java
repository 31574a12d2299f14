package com.tencent.tauth;

/*
 * Stand-in for the QQ SDK (a share service, not served here): the outcome of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
