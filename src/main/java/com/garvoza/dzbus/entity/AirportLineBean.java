package com.garvoza.dzbus.entity;

/**
 * A bus line as the home list and the vote list show it. itemType 0 is the home list's header
 * row; a line from the server is a line row (1). status: the passenger has voted for it.
 */
public class AirportLineBean {

    public long id;
    public String startStation;
    public String endStation;
    public String startCityCode;
    public String endCityCode;
    public String lineDescribe;
    public boolean status;

    private int itemType = 1;

    public AirportLineBean() {
    }

    public AirportLineBean(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
