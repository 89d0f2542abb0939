/*
 * Wraps an AMap location client. start builds a fresh client, configures it, registers a listener
 * and begins locating, and stop tears the client down. The listener passes only results with error
 * code 0 to the caller's function, together with this service, so the caller can call stop from
 * inside the callback. Every other code only shows a toast and writes logs. Because start calls
 * stop first, calling start again replaces the earlier client instead of leaving it running.
 */
package com.ld.amap.location

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

/**
 * context is used directly for the toasts, while the client is built from its application context.
 */
class AMapLocationService(private val context: Context) {
    /**
     * Non-null only between start and stop; stop resets it to null, so a repeated stop does
     * nothing.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Replaced on every start and not cleared by stop; it only carries the settings applied to the
     * current client.
     */
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * The value func returns is ignored; start returns this, so a service can be created and
     * started in one expression.
     */
    fun start(
        func: (
            location: AMapLocation, service: AMapLocationService
        ) -> Any
    ): AMapLocationService {
        // Stops and destroys any client left from an earlier start, so that client is released
        // rather than merely overwritten.
        stop()
        // 初始化高德地图
        mLocationClient = AMapLocationClient(context.applicationContext)
        mLocationOption = AMapLocationClientOption()
        // func runs on each code-0 result this listener receives, so callers that want a single
        // fix call service.stop() inside it, as both JavaScript bridges do.
        mLocationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // A null result is dropped without a toast or a log.
                if (location != null) {
                    // Codes without a branch, such as 17 or anything above 19, fall to the else
                    // branch with a generic failure toast.
                    when (location.errorCode) {
                        0 -> {
                            Toast.makeText(context, "定位成功", Toast.LENGTH_SHORT).show()
                            // Passes this service so the callback can stop it; the success toast
                            // appears before func runs.
                            func(location, this@AMapLocationService)
                        }
                        1 -> {
                            // 表示一些重要参数为空，如context；
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "一些重要参数为空，如context；")
                        }

                        2 -> {
                            //定位失败，由于仅扫描到单个wifi，且没有基站信息。
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位失败，由于仅扫描到单个wifi，且没有基站信息。")
                        }

                        3 -> {
                            // 定位失败，获取到的请求参数为空，可能获取过程中出现异常。
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "获取到的请求参数为空，可能获取过程中出现异常。")
                        }

                        4 -> {
                            // 请求服务器过程中的异常，多为网络情况差，链路不通导致
                            Toast.makeText(context, "定位失败，请检查设备网络是否通畅", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "请求服务器过程中的异常，多为网络情况差，链路不通导致")
                        }

                        5 -> {
                            // 定位失败，请求被恶意劫持，定位结果解析失败。
                            Toast.makeText(context, "定位失败，请求被恶意劫持", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "请求被恶意劫持，定位结果解析失败。")
                        }

                        6 -> {
                            // 定位服务返回定位失败
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位服务返回定位失败。")
                        }

                        7 -> {
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            // key 鉴权失败
                            Log.i("高德定位", "KEY鉴权失败")
                        }

                        8 -> {
                            // android exception常规错误
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "Android exception常规错误")
                        }

                        9 -> {
                            // 定位初始化时出现异常
                            Toast.makeText(context, "定位失败，请重新启动定位", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位初始化时出现异常")
                        }

                        10 -> {
                            // 定位客户端启动失败
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位客户端启动失败")
                        }

                        11 -> {
                            // 定位时的基站信息错误
                            Toast.makeText(context, "定位失败，请检查是否安装SIM卡，设备很有可能连入了伪基站网络", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "定位时的基站信息错误")
                        }

                        12 -> {
                            // 缺少定位权限
                            Toast.makeText(context, "定位失败，请在设备的设置中开启app的定位权限", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "缺少定位权限")
                        }

                        13 -> {
                            // 网络、WIFI、GPS当前不可用
                            Toast.makeText(context, "定位失败，网络、WIFI、GPS当前不可用", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "由于未获得WIFI列表和基站信息，且GPS当前不可用")
                        }

                        14 -> {
                            // GPS 定位失败，由于设备当前 GPS 状态差
                            Toast.makeText(context, "定位失败，GPS信号差", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "GPS 定位失败，由于设备当前GPS状态差。")
                        }

                        15 -> {
                            // 定位结果被模拟导致定位失败
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位结果被模拟导致定位失败")
                        }

                        16 -> {
                            // 当前检索条件下无可用地理围栏
                            Toast.makeText(context, "定位失败，建议调整检索条件后重新尝试", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "当前POI检索条件、行政区划检索条件下，无可用地理围栏")
                        }

                        18 -> {
                            // WIFI关闭且处于飞行模式
                            Toast.makeText(context, "定位失败，请关闭飞行模式重试", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "定位失败，由于手机WIFI功能被关闭同时设置为飞行模式")
                        }

                        19 -> {
                            // 手机没插sim卡，且WIFI关闭
                            Toast.makeText(context, "定位失败，请检查是否安装SIM卡或者打开WIFI功能", Toast.LENGTH_SHORT)
                                .show()
                            Log.i("高德定位", "定位失败，由于手机没插sim卡且WIFI功能被关闭")
                        }

                        else -> {
                            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                            Log.i("高德定位", "其他错误")
                        }
                    }
                    // Runs after the when, so every failure also gets an error-level log carrying
                    // the numeric code and the SDK's errorInfo text, on top of the branch's info
                    // log.
                    if (location.errorCode != 0) {
                        Log.e("高德定位", "定位失败, 错误码:" + location.errorCode + ", 错误信息:" + location.errorInfo)
                    }
                }

            }
        })

        // 设置为高精度定位模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置定位间隔(单位毫秒)
        mLocationOption?.interval = 1000
        // 设置定位参数
        mLocationOption?.isNeedAddress = true
        // Allows mock locations to be returned rather than rejected.
        mLocationOption?.isMockEnable = true
        // The network request timeout is 20000 ms, that is 20 s.
        mLocationOption?.httpTimeOut = 20000
        // With the cache disabled, a result comes from a new fix rather than a stored one.
        mLocationOption?.isLocationCacheEnable = false
        // 应用定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        // 先停止已有定位
        mLocationClient?.stopLocation()
        // 启动定位服务
        mLocationClient?.startLocation()
        // Returning this lets the caller keep the instance and call stop later.
        return this;
    }

    /**
     * start calls this before any client exists, so it must accept a null client; the ?. calls
     * then do nothing.
     */
    fun stop() {
        mLocationClient?.stopLocation()
        // onDestroy comes after stopLocation, so locating has ended before the client's resources
        // are released; the client is not used again afterwards.
        mLocationClient?.onDestroy()
        mLocationClient = null
    }

}
