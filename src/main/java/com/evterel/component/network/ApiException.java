package com.evterel.component.network;

/**
 * A reply whose code is not success, or a failure that the app reports in the same way.
 */
public class ApiException extends RuntimeException {

    private final int code;

    public ApiException(String message) {
        this(ErrorCode.NETWORK_ERR.getCode(), message);
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
