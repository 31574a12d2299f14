package com.evterel.component.result;

/**
 * A reply that carries data, and for a page of a list the total count.
 */
public class EmResult2<T> extends EmResult {

    private T data;
    private long total;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTotal() {
        return total;
    }
}
