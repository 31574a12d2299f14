package com.quanora.zhuanche.entity;

import java.util.List;

/**
 * The special-car businesses a company runs.
 */
public class BusinessResult {
    public List<ZcBusiness> companyBusinessVos;
}
