/*
 * Static analytics entry points with no effect: AppSessionStart only calls initialized, which
 * returns false, and the other methods do nothing.
 */
package com.veltevio.jni.analyze;

public class FlurryJNIWrapper extends BaseJNIWrapper {
    static final String TAG = "FlurryJNIWrapper";
    private static String sChannelID = "";
    static protected boolean initialized(String APIKey) {
    	return false;
    }
    public static void AppSessionStart(String APIKey) {
    	initialized(APIKey);
    }
    public static void AppSessionEnd () {
    }
    
    public static void logEvent(String eventName) {
    }
}
