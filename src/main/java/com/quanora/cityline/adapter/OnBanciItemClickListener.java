package com.quanora.cityline.adapter;

import com.quanora.cityline.entity.BanciInfo;

/**
 * Told when a bookable run of the list is tapped.
 */
public interface OnBanciItemClickListener {
    void onItemClick(BanciInfo banciInfo);
}
