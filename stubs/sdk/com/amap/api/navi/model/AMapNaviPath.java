package com.amap.api.navi.model;

/*
 * Stand-in for Amap's navigation SDK (not served): a navigation route. The code names it only as
 * a parameter type of a method nothing calls, so the stand-in has no members.
 */
public class AMapNaviPath {

    private AMapNaviPath() {
    }
}
