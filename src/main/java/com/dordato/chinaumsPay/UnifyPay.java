/*
 * Opens a WeChat mini program to pay for an order, and separately asks the backend for a
 * pay-return script to run in the app's web view. payWX first checks through
 * isWXSmallProjectAvilible that the installed WeChat can launch mini programs. It then registers
 * with the app id from Config and sends a launch request whose path carries the order id and
 * total. toSuccess is static and does not depend on payWX; its POST is asynchronous, so the reply
 * is handled on an OkHttp callback thread.
 */
package com.dordato.chinaumsPay;

import android.content.Context;
import android.util.Log;

import com.dordato.ywshop.Config;
import com.ld.android.common.LDWebViewActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UnifyPay {
    String APPID = "YOUR_WX_APP_ID";
    String USERNAME = "YOUR_MINI_PROGRAM_ORIGINAL_ID";

    public void payWX(String orderId, String total, Context context) {

        // When the check fails the method returns silently, with no error or fallback shown to the
        // caller.
        if (isWXSmallProjectAvilible(context)) {
            IWXAPI iwxapi  = WXAPIFactory.createWXAPI(context, Config.INSTANCE.getAppId(),false);
            // Registration uses the same Config app id that created the API object, so the later
            // sendReq runs under that id.
            iwxapi.registerApp(Config.INSTANCE.getAppId());
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //拉取某个特定的小程序：
            req.userName = USERNAME; // 填小程序原始id
            // The values are concatenated as given, without encoding; orderId "A1" and total
            // "9.90" give "/pages/je?orderId=A1&total=9.90".
            req.path = "/pages/je?orderId=" + orderId + "&total=" + total; // ps.带参数路径；
            Log.i("支付路径和参数:",req.path);
            req.miniprogramType = Config.INSTANCE.getMiniprogramType();// 可选打开 开发版，体验版和正式版
            iwxapi.sendReq(req);
        }
    }


    public static void  toSuccess(LDWebViewActivity context){
        String url= Config.INSTANCE.getBackEndUrl() + "/data/picaicenter/pay/alipayreturn";
        FormBody.Builder builder = new FormBody.Builder();
        OkHttpClient client = new OkHttpClient();
        // No fields are added to the builder, so the POST carries an empty form body.
        FormBody body = builder.build();
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(
            new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("ContentValues", "onFailure: ");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body2 = response.body().string();
                    Log.d("ContentValues", "onResponse: " + body2);
                    // The backend's reply text is passed to runJs unchanged, so the server decides
                    // what script the web view executes.
                    context.runJs(body2);
                }
            });

    }

    public Boolean isWXSmallProjectAvilible(Context context) {
        // The API level the installed WeChat reports is compared against the SDK's minimum level
        // for mini program launches; the result is true only when it is at or above that level.
        int wxSdkVersion = WXAPIFactory.createWXAPI(context, Config.INSTANCE.getAppId()).getWXAppSupportAPI();
        // minimum WeChat API level required to launch the mini program
        if (wxSdkVersion >= Build.MINIPROGRAM_SUPPORTED_SDK_INT) {
            return true;
        } else {
            return false;
        }
    }

}
