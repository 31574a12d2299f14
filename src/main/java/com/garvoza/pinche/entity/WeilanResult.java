package com.garvoza.pinche.entity;

import java.util.List;

/**
 * A service fence: its id and name and the corners of its polygon.
 */
public class WeilanResult {
    public long id;
    public String name;
    public List<WeilanInfo> coordinate;
}
