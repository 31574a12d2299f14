package com.evterel.common.entity;

import java.io.Serializable;

/**
 * A service area of a city and the company that serves it. Handed between the region screens as an
 * intent extra.
 */
public class RegionAreaItem implements Serializable {
    public long companyId;
    public String adCode;
    public String area;
    public String cityCode;
    public String city;
}
