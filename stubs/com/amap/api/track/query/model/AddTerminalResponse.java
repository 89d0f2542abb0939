/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): the terminal id (0 when there is none).
 */
package com.amap.api.track.query.model;

public class AddTerminalResponse extends BaseResponse {
    private final long tid;

    public AddTerminalResponse(long tid) {
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}
