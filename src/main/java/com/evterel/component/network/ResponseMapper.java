package com.evterel.component.network;

import com.evterel.component.result.EmResult;

import rx.functions.Func1;

/**
 * Passes a reply on when its code is the success code (1), else fails with an ApiException that
 * carries the reply's code and message.
 */
public class ResponseMapper<T extends EmResult> implements Func1<T, T> {

    @Override
    public T call(T result) {
        if (result.getCode() != 1) {
            throw new ApiException(result.getCode(), result.getMessage());
        }
        return result;
    }
}
