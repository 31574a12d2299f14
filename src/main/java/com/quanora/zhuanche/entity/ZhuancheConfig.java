package com.quanora.zhuanche.entity;

/**
 * The special-car settings: how far around the pickup (metres) nearby cars are shown.
 */
public class ZhuancheConfig {
    public double passengerDistance;
}
