/*
 * Activity whose behavior comes entirely from AbsWXCallbackActivity; it adds no members.
 */
package com.dordato.ywshop.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {}
