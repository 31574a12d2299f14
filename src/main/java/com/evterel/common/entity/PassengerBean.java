package com.evterel.common.entity;

import java.io.Serializable;

/**
 * A rider the passenger books seats for: one of the riders kept with the passenger's account.
 */
public class PassengerBean implements Serializable {
    public long id;
    public String name;
    public String phone;
}
