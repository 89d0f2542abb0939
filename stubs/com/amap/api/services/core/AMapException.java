/*
 * Stand-in for AMap search (its answers come from AMap's servers): the success code.
 */
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
