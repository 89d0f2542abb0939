/*
 * Stand-in for the AMap map (its native renderer cannot load on this JVM): what a text overlay shows.
 */
package com.amap.api.maps.model;

public class TextOptions {
}
