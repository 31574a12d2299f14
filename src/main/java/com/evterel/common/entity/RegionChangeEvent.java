package com.evterel.common.entity;

import com.evterel.component.entity.CompanyInfo;

/**
 * Posted on EventBus when the passenger has switched the service region.
 */
public class RegionChangeEvent {
    public CompanyInfo companyInfo;

    public RegionChangeEvent(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }
}
