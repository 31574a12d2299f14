package com.garvoza.dzbus.mvp;

/**
 * What the trip screen's bottom panel asks of the screen: frame the map again, cancel the order.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}
