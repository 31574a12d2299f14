package com.quanora.cityline.entity;

import java.io.Serializable;

/**
 * An intercity station: its name, the first letter of its pinyin (the A to Z list's section),
 * its address and place.
 */
public class Station implements Serializable {
    public long id;
    public String stationName;
    public String firstLetter;
    public String address;
    public double latitude;
    public double longitude;
}
