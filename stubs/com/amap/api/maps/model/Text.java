/*
 * Stand-in for the AMap map (its native renderer cannot load on this JVM): a text overlay on the map.
 */
package com.amap.api.maps.model;

public class Text {
}
