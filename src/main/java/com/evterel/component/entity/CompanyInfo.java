package com.evterel.component.entity;

/**
 * The company that serves the passenger's area, kept as JSON under SP_COMPANY_INFO.
 */
public class CompanyInfo {
    public long id;
    public String companyName;
    public String telephone;
    public String cityCode;
    public String adCode;
    public double lat;
    public double lon;
    public String city;
    public String area;
    public int modeType;
}
