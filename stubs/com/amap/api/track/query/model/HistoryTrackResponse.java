/*
 * Stand-in for the AMap track service (not served; its answers come from AMap's servers): a response type.
 */
package com.amap.api.track.query.model;

public class HistoryTrackResponse extends BaseResponse {
}
