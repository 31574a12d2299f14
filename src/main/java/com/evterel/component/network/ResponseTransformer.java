package com.evterel.component.network;

import com.evterel.component.result.EmResult2;

import rx.Observable;

/**
 * Unwraps a reply: its data when the code is the success code (1 for the backend), else an
 * ApiException with the reply's code and message.
 */
public class ResponseTransformer<T> implements Observable.Transformer<EmResult2<T>, T> {

    private final int successCode;

    public ResponseTransformer() {
        this(1);
    }

    public ResponseTransformer(int successCode) {
        this.successCode = successCode;
    }

    @Override
    public Observable<T> call(Observable<EmResult2<T>> upstream) {
        return upstream.flatMap(result -> result.getCode() == successCode
                ? Observable.just(result.getData())
                : Observable.<T>error(new ApiException(result.getCode(), result.getMessage())));
    }
}
