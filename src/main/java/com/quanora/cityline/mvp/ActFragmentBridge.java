package com.quanora.cityline.mvp;

/**
 * What the order screen's bottom panel asks of the screen: fit the map to the trip again, and
 * cancel the order.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}
