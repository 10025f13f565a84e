/*
 * initNative hands the stored activity to UpdateHelper.initFromJava. getDeviceInfo joins four
 * Build fields into one line, such as "model=X, brand=Y, android=13, sdk=33", and CrashTest
 * expects exactly this string in crash extras.
 */
package com.veltevio.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Sets the activity's helpers going and describes the device for crash reports.
 */
public class UtilsHelper {
    private Activity mActivity = null;

    public UtilsHelper(Activity activity) {
        mActivity = activity;
    }

    public void initNative() {
        UpdateHelper.initFromJava(mActivity);
    }

    public static String getDeviceInfo() {
        return "model=" + Build.MODEL + ", brand=" + Build.BRAND + ", android=" + Build.VERSION.RELEASE
                + ", sdk=" + Build.VERSION.SDK_INT;
    }
}
