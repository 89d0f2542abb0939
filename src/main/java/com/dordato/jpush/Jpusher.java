/*
 * Exposes two methods to JavaScript in MainActivity's web view. startJPush initialises the JPush
 * SDK and reports this device's registration id, together with the caller's user id, to the
 * backend. cancelNotify removes a posted notification by its id. The registration POST is started
 * on a new thread and then enqueued with OkHttp, so the JavaScript call returns before the server
 * answers. Success and failure are only logged and never reported back to the page.
 */
package com.dordato.jpush;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.jpush.android.api.JPushInterface;

import com.dordato.ywshop.Config;
import com.dordato.ywshop.MainActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Jpusher {
    private String TAG="Jpusher";
    private MainActivity mContext;

    public Jpusher(MainActivity mContext) {
        this.mContext = mContext;
    }

    @JavascriptInterface
    public void startJPush(String finalUserId) {
        //开启极光推送
        // 调试模式
        JPushInterface.setDebugMode(false);
        // 初始化极光推送
        JPushInterface.init(mContext);
        // 获取极光推送 regId
        String regId = JPushInterface.getRegistrationID(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url= Config.INSTANCE.getBackEndUrl() + "/data/ps-common/update_user_regId";
                Log.d(TAG, "url: " + url);
                FormBody.Builder builder = new FormBody.Builder();
                // The form field names "userId" and "regId" must match what the update_user_regId
                // endpoint reads.
                builder.add("userId",   finalUserId);
                builder.add("regId", regId);
                OkHttpClient client = new OkHttpClient();
                FormBody body = builder.build();
                client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.d(TAG, "onFailure: ");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body2 = response.body().string();
                            Log.d(TAG, "onResponse: " + body2);
                        }

                    });
            }
        }).start();

    }
    @JavascriptInterface
    public void cancelNotify(   int notificationId) {
        Log.d(TAG, "cancelNotify(notificationId): " + notificationId);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

}
