/*
 * Holds only the callback interface used to report an Alipay payment result code.
 */
package com.evterel.component.pay;

public class Payer {

    public interface OnAlipayListener {
        void payResult(String resultCode);
    }

}
