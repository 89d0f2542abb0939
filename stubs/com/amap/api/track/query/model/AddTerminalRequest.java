/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): a terminal to create.
 */
package com.amap.api.track.query.model;

public class AddTerminalRequest {
    public final String terminalName;
    public final long serviceId;

    public AddTerminalRequest(String terminalName, long serviceId) {
        this.terminalName = terminalName;
        this.serviceId = serviceId;
    }
}
