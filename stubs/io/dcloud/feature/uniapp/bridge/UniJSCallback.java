/*
 * Stand-in for the DCloud uni-app callback into the page.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
}
