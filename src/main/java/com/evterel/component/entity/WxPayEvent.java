package com.evterel.component.entity;

/**
 * The outcome of a WeChat payment, posted on EventBus to the screen that started it.
 */
public class WxPayEvent {

    private final boolean suc;

    public WxPayEvent(boolean suc) {
        this.suc = suc;
    }

    public boolean isSuc() {
        return suc;
    }
}
