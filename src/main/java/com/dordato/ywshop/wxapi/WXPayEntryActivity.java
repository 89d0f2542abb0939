/*
 * Activity whose behavior comes entirely from AbsWXPayCallbackActivity; it adds no members.
 */
package com.dordato.ywshop.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
