/*
 * A MsgDialog click listener that keeps ten values fixed at construction. When the dialog's click
 * fires, it passes all ten, in order, to the static method _lambda$HyoFN2iX8442_yopb_FAdX93SYA on
 * ZhuancheFragment$3.
 */
package com.quanora.zhuanche.mvp;

import com.evterel.component.widget.MsgDialog;

public final class _$$Lambda$ZhuancheFragment$3$HyoFN2iX8442_yopb_FAdX93SYA implements MsgDialog.OnClickListener {
    private final ZhuancheFragment$3 f$0;
    private final long f$1;
    private final Double f$2;
    private final boolean f$3;
    private final long f$4;
    private final long f$5;
    private final long f$6;
    private final String f$7;
    private final String f$8;
    private final int f$9;

    public _$$Lambda$ZhuancheFragment$3$HyoFN2iX8442_yopb_FAdX93SYA(ZhuancheFragment$3 f$0, long f$1, Double f$2, boolean f$3, long f$4, long f$5, long f$6, String f$7, String f$8, int f$9) {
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
    }

    /**
     * The dialog callback carries no arguments, so the stored values are the only input the
     * forwarded call receives.
     */
    @Override
    public final void onClick() {
        ZhuancheFragment$3._lambda$HyoFN2iX8442_yopb_FAdX93SYA(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9);
    }
}
