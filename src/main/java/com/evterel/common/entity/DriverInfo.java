package com.evterel.common.entity;

/**
 * A driver as the driver-info call answers: the callers read nothing of it yet.
 */
public class DriverInfo {
    public long id;
}
