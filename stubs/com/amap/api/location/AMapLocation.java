/*
 * Stand-in for AMap location (the device): one location answer, as AMapLocationClient gives it.
 */
package com.amap.api.location;

public class AMapLocation {
    double latitude;
    double longitude;
    int errorCode;
    String errorInfo = "success";
    String cityCode = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCityCode() {
        return cityCode;
    }
}
