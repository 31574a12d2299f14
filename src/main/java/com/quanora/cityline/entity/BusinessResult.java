package com.quanora.cityline.entity;

/**
 * The businesses of a company; the cityline contract names it only as a type.
 */
public class BusinessResult {
}
