package com.evterel.component.result;

/**
 * The envelope of every reply of the backend: code 1 is success, message tells why not.
 */
public class EmResult {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
