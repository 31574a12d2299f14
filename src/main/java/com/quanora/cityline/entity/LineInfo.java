package com.quanora.cityline.entity;

import java.util.List;

/**
 * A line between the two stations asked for, with its runs of the day.
 */
public class LineInfo {
    public List<BanciInfo> scheduleQueryVos;
}
