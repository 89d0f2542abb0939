/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): a navigation model type.
 */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
