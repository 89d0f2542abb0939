/*
 * Stand-in for AMap navigation (its native engine cannot load on this JVM): the voice quality.
 */
package com.amap.api.navi.enums;

public enum SoundQuality {
    High_Quality
}
