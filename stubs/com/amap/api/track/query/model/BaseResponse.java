/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): what every answer holds.
 */
package com.amap.api.track.query.model;

public class BaseResponse {
    public boolean isSuccess() {
        return true;
    }

    public String getErrorMsg() {
        return "";
    }
}
