/*
 * A click listener that stores twelve values given at construction. On every click, it hands them
 * in the same order, followed by the clicked View, to the static method
 * _lambda$CYs5fUYoYEGW9WbWi7Yf3pEFTpA on ZhuancheFragment$3$1. It holds no other state, so the
 * values stay fixed for the listener's life, and clicking with different values needs a new
 * instance.
 */
package com.quanora.zhuanche.mvp;

import android.view.View;

public final class _$$Lambda$ZhuancheFragment$3$1$CYs5fUYoYEGW9WbWi7Yf3pEFTpA implements View.OnClickListener {
    private final ZhuancheFragment$3$1 f$0;
    private final long f$1;
    private final Double f$2;
    private final long f$3;
    private final long f$4;
    private final long f$5;
    private final long f$6;
    private final String f$7;
    private final String f$8;
    private final String f$9;
    private final boolean f$10;
    private final int f$11;

    /**
     * Position matters: each parameter is copied into the field of the same index, and onClick
     * forwards them in that same order.
     */
    public _$$Lambda$ZhuancheFragment$3$1$CYs5fUYoYEGW9WbWi7Yf3pEFTpA(ZhuancheFragment$3$1 f$0, long f$1, Double f$2, long f$3, long f$4, long f$5, long f$6, String f$7, String f$8, String f$9, boolean f$10, int f$11) {
        this.f$0 = f$0;
        this.f$1 = f$1;
        this.f$2 = f$2;
        this.f$3 = f$3;
        this.f$4 = f$4;
        this.f$5 = f$5;
        this.f$6 = f$6;
        this.f$7 = f$7;
        this.f$8 = f$8;
        this.f$9 = f$9;
        this.f$10 = f$10;
        this.f$11 = f$11;
    }

    @Override
    public final void onClick(View view) {
        ZhuancheFragment$3$1._lambda$CYs5fUYoYEGW9WbWi7Yf3pEFTpA(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
