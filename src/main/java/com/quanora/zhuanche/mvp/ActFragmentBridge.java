/*
 * Host-side callbacks the fragments here call for location refresh, place and coupon choice, price
 * queries, dialogs, and order creation or cancellation.
 */
package com.quanora.zhuanche.mvp;

import android.content.Context;

public interface ActFragmentBridge {
    void locRefresh();

    void choseCoupon();

    void showDialog(Context context);

    void cancelOrder();

    void toChosePlace(int type);

    void queryPrice(Long businessId, Long companyId, Long modelId);

    void createOrder(long orderTime, Double orderFee, boolean needPrepay, long bId, long cId, long mId, String passengerName, String passengerPhone, int type);
}
