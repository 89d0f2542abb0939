/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): voice and network settings.
 */
package com.amap.api.navi;

public class NaviSetting {
    public static void setUseOfflineVoice(boolean useOfflineVoice) {
    }

    public static void setIgnoreWifi(boolean ignoreWifi) {
    }
}
