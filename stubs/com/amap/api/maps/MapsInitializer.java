/*
 * Stand-in for the AMap map (its native renderer cannot load on this JVM): where offline map data is kept.
 */
package com.amap.api.maps;

public class MapsInitializer {
    public static String sdcardDir = "";
}
