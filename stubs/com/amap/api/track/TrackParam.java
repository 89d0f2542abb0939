/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): which
 * service and terminal to track.
 */
package com.amap.api.track;

public class TrackParam {
    public TrackParam(long serviceId, long terminalId) {
    }
}
