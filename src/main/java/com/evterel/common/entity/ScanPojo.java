package com.evterel.common.entity;

import com.evterel.common.StationBean;
import com.evterel.component.result.EmResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a scanned driver code tells: the driver, the stop where he waits, his current run and the
 * stops after it. isRest 1 means the driver is resting.
 */
public class ScanPojo extends EmResult implements Serializable {

    public String driverName;
    public String portraitPath;
    public long onStationId;
    public String onStationName;
    public int isRest;
    public ArrayList<StationBean> stationVos = new ArrayList<>();
    public ScheduleVo scheduleVo;
    public LineVo lineVo;

    public static class ScheduleVo implements Serializable {
        public long id;
        public long lineId;
        public int model;
        public int restrict;
        public int seats;
        public String hour;
        public long time;
    }

    public static class LineVo implements Serializable {
        public int restrict;
        public String startStation;
        public String endStation;
    }
}
