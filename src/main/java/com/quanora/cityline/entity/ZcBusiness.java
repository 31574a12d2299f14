package com.quanora.cityline.entity;

/**
 * A business of the company; the cityline contract names it only as a type.
 */
public class ZcBusiness {
}
