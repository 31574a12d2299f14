/*
 * A stop of a line as the server sends it. Every field is read-only except timeDesc and needDraw,
 * which the app sets after reading the stop; needDraw stays true until setNeedDraw clears it.
 */
package com.garvoza.dzbus.entity;

/**
 * A stop of a line: time is the minutes from the stop before it.
 */
public class LineDetailListBean {

    private long id;
    private String name;
    private String describe;
    /**
     * Minutes from the stop before. For example, gaps of 3 and 4 minutes after the first stop put
     * the third stop 7 minutes from the first.
     */
    private double time;
    private double latitude;
    private double longitude;
    private String timeDesc;
    private boolean needDraw = true;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public double getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public boolean isNeedDraw() {
        return needDraw;
    }

    public void setNeedDraw(boolean needDraw) {
        this.needDraw = needDraw;
    }
}
