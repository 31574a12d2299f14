package com.amap.api.services.core;

/*
 * Stand-in for the error of Amap's search SDK: the code a search ended with, success included.
 */
public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;

    private final int errorCode;

    public AMapException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
