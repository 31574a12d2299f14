/*
 * Wraps an RxJava subscriber around one of two listener kinds: the no-error kind gets only
 * results, while the error kind also gets the failure code. A DialogHandler drives the loading
 * dialog: message 1 is sent at start and message 2 when the stream completes or fails. The handler
 * holds this object as its dismiss listener, and onProgressDismiss unsubscribes.
 */
package com.evterel.component.network;

import android.content.Context;
import android.os.Looper;

import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;

import rx.Subscriber;

/**
 * Subscriber of the app's requests: shows the loading dialog while the request runs (when asked
 * to), hands the result to the listener and shows the error's message. Closing a cancelable
 * dialog cancels the request.
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressDismissListener {

    private final Context context;
    private final boolean showProgress;
    private final NoErrSubscriberListener<T> noErrListener;
    private final HaveErrSubscriberListener<T> haveErrListener;
    private DialogHandler dialogHandler;

    public ProgressSubscriber(Context context, boolean showProgress, boolean cancelable,
                              NoErrSubscriberListener<T> listener) {
        this(context, showProgress, cancelable, listener, null);
    }

    public ProgressSubscriber(Context context, boolean showProgress, boolean cancelable,
                              HaveErrSubscriberListener<T> listener) {
        this(context, showProgress, cancelable, null, listener);
    }

    private ProgressSubscriber(Context context, boolean showProgress, boolean cancelable,
                               NoErrSubscriberListener<T> noErrListener,
                               HaveErrSubscriberListener<T> haveErrListener) {
        this.context = context;
        this.showProgress = showProgress;
        this.noErrListener = noErrListener;
        this.haveErrListener = haveErrListener;
        // Without progress no handler is created; onStart checks showProgress and dismissProgress
        // checks for null.
        if (showProgress) {
            dialogHandler = new DialogHandler(context, cancelable, this);
        }
    }

    @Override
    public void onStart() {
        if (showProgress) dialogHandler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onNext(T t) {
        // Only one of the two listeners is non-null, depending on which public constructor was
        // used.
        if (noErrListener != null) noErrListener.onNext(t);
        if (haveErrListener != null) haveErrListener.onNext(t);
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        // Any throwable that is not an ApiException, such as a timeout or a parse error, maps to
        // NETWORK_ERR (-1) with a fixed message.
        int code = ErrorCode.NETWORK_ERR.getCode();
        String message = "网络连接失败,请稍后重试";
        if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            message = e.getMessage();
        }
        Log.e("ProgressSubscriber", code + " " + e);
        // Toasts only on the main thread, because the error may arrive on another thread. An
        // ApiException with a null or empty message shows nothing, but the listener still gets the
        // code.
        if (message != null && !message.isEmpty() && Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtil.showMessage(context, message);
        }
        if (haveErrListener != null) haveErrListener.onError(code);
    }

    @Override
    public void onProgressDismiss() {
        // Unsubscribing stops the request, so onCompleted and onError no longer arrive.
        if (!isUnsubscribed()) unsubscribe();
    }

    private void dismissProgress() {
        if (dialogHandler != null) dialogHandler.obtainMessage(2).sendToTarget();
    }
}
