/*
 * Stand-in for AMap route search (its answers come from AMap's servers): a result type.
 */
package com.amap.api.services.route;

public class RideRouteResult {
}
