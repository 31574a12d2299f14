package com.evterel.component.entity;

/**
 * The passenger that login returns, with the reward that came with the login, if any.
 */
public class Consumer {
    public long id;
    public String token;
    public String name;
    public String phone;
    public RecordResource recordResourceVo;
}
