/* Stand-in for UMeng's analytics settings: each call is logged with its value. */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    public static void setAppkey(String appKey) {
        Log.i("MobclickAgent", "setAppkey " + appKey);
    }

    public static void setChannel(String channel) {
        Log.i("MobclickAgent", "setChannel " + channel);
    }
}
