/*
 * Result callback that also receives the failure's code from ProgressSubscriber.
 */
package com.evterel.component.network;

public interface HaveErrSubscriberListener<T> {
    void onNext(T t);

    void onError(int code);
}
