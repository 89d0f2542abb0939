/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): a navigation model type.
 */
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
