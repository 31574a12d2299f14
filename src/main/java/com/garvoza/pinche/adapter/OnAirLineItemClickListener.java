package com.garvoza.pinche.adapter;

import com.evterel.common.entity.AirLine;

/**
 * A tap on an airport line.
 */
public interface OnAirLineItemClickListener {
    void onItemClick(AirLine airLine);
}
