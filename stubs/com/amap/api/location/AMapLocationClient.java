/*
 * Stand-in for AMap location (the device): each startLocation is answered once on the main thread
 * from Android's LocationManager: errorCode 0 with the newest last known fix, 12 without location
 * permission, 13 with no fix. stopLocation and onDestroy drop an answer not yet given.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = this::answer;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, whereas the AMap client applies the mode, interval and
     * other settings it sets.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * This stub answers once per call, while AMap by default keeps locating at the option's
     * interval.
     */
    public void startLocation() {
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void stopLocation() {
        handler.removeCallbacks(answer);
    }

    public void onDestroy() {
        handler.removeCallbacks(answer);
        listener = null;
    }

    private void answer() {
        if (listener != null) {
            listener.onLocationChanged(locate());
        }
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.errorCode = 12;
            result.errorInfo = "no location permission";
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        if (newest == null) {
            result.errorCode = 13;
            result.errorInfo = "no location fix";
        } else {
            result.latitude = newest.getLatitude();
            result.longitude = newest.getLongitude();
        }
        return result;
    }
}
