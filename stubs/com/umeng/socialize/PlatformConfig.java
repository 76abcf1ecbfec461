// Plain stand-in for the share service's platform settings (the service is not rebuilt).
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }
}
