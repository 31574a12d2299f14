package com.evterel.component.network;

/**
 * Codes of the backend's replies that the app acts on, and of failures of the request itself.
 */
public enum ErrorCode {
    NETWORK_ERR(-1),
    UNOPENED_BUSINESS_ERR(1001),
    ORDER_IS_NULL_ERR(1002),
    QUERY_VALIDATE_ERR(1003);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
