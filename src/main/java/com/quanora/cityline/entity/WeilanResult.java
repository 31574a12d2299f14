package com.quanora.cityline.entity;

import java.util.List;

/**
 * The fences of a run's boarding and drop-off stations: the polygon inside which a point may be
 * picked.
 */
public class WeilanResult {
    public StationVo startStationVo;
    public StationVo endStationVo;

    public static class StationVo {
        public List<WeilanInfo> coordinate;
    }
}
