package com.evterel.common.entity;

/**
 * The passenger's profile; version guards its updates against lost writes.
 */
public class PassengerInfoResult {
    public long id;
    public String name;
    public String phone;
    public String avatar;
    public int sex;
    public String urgentName;
    public String urgentPhone;
    public int isInvitation;
    public int realNameStatus;
    public int version;
}
