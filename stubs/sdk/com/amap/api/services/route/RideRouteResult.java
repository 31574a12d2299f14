package com.amap.api.services.route;

/*
 * Stand-in for Amap's route search: a ride route result. The stand-in plans driving routes only,
 * so none is ever made; the type is the listener's.
 */
public class RideRouteResult {

    private RideRouteResult() {
    }
}
