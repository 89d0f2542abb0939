/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): the outcome of a route calculation.
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;

    public AMapCalcRouteResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
