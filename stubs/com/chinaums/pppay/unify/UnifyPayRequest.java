/*
 * Stand-in for ChinaUMS' payment request (the ChinaUMS SDK is not served).
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
