/*
 * Stand-in for the DCloud host's WeChat callback activity (the host program is not served): it
 * closes as soon as WeChat has opened it.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
