/*
 * A station's name beside nameDetail, both public fields set directly.
 */
package com.garvoza.dzbus.entity;

public class StationNameBean {

    public String name;
    public String nameDetail;
}
