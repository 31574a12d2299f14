/*
 * Result callback for callers that leave failures to ProgressSubscriber's toast.
 */
package com.evterel.component.network;

public interface NoErrSubscriberListener<T> {
    void onNext(T t);
}
