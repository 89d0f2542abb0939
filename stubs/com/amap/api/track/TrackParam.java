/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): which service and terminal to track.
 */
package com.amap.api.track;

public class TrackParam {
    final long serviceId;
    final long terminalId;

    public TrackParam(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }
}
