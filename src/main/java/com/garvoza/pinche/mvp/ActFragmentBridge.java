package com.garvoza.pinche.mvp;

/**
 * What the trip panel asks of its screen: re-centre the map and cancel the order.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}
