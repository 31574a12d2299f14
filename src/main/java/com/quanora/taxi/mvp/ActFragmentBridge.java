package com.quanora.taxi.mvp;

/**
 * What the taxi's bottom panels ask of TaxiFragment.
 */
public interface ActFragmentBridge {

    /**
     * @param type 0 the start, 1 the end
     */
    void toChosePlace(int type);

    void locRefresh();

    void createOrder();

    void cancelOrder();
}
