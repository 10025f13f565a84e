/* Stand-in for the UMeng analytics service: each call is logged with its values, nothing is sent. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static void log(String call) {
        Log.i("MobclickAgent", call);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        // No handler is installed here, so crashes go unreported, unlike UMeng's agent, which
        // catches uncaught exceptions when this is true.
        log("setCatchUncaughtExceptions " + enabled);
    }

    public static void setDebugMode(boolean debug) {
        log("setDebugMode " + debug);
    }

    public static void updateOnlineConfig(Context context) {
        log("updateOnlineConfig");
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }

    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    public static void onPageStart(String pageName) {
        log("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        log("onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
        log("onEvent " + eventId + " " + attrs);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attrs, int value) {
        log("onEventValue " + eventId + " " + attrs + " " + value);
    }

    public static void reportError(Context context, String error) {
        log("reportError " + error);
    }

    public static void reportError(Context context, Throwable error) {
        log("reportError " + error);
    }
}
