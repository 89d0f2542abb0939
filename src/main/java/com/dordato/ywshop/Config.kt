/*
 * Holds fixed app settings in one singleton; every URL is built from schema and siteHost on first
 * use, next to the WeChat app id, the static resource folders and the full-screen default.
 */
package com.dordato.ywshop

object Config {
    val miniprogramType:Int = 0
    val schema="https"
    val siteHost = "m.shop.example"
    val updateUrl="$schema://$siteHost/apk/ywshop2.json"
    val homeUrl="$schema://$siteHost/index.html"
    val appId="YOUR_WECHAT_APP_ID"
    var backEndUrl="$schema://$siteHost"
    val static_ver_url = "$schema://$siteHost/appresources/ywshop2/ver.txt"
    val static_zip_url = "$schema://$siteHost/appresources/ywshop2/pack.zip"
    val resource_dir= listOf("contents","html","images","scripts","static","index.html")
    val defaultFullScreen=true
}
