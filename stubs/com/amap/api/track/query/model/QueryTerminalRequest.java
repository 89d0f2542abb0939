/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): a terminal to look up.
 */
package com.amap.api.track.query.model;

public class QueryTerminalRequest {
    public final long serviceId;
    public final String terminal;

    public QueryTerminalRequest(long serviceId, String terminal) {
        this.serviceId = serviceId;
        this.terminal = terminal;
    }
}
