/*
 * Keeps the most recently constructed application object in a static field and hands it out,
 * building a bare instance if none exists yet; onCreate and beforeDestroy add nothing of their
 * own.
 */
package com.pelrevan.wjsmz;

import android.app.Application;

import com.veltevio.BaseAppDelegate;

public class MSApplication extends Application implements BaseAppDelegate {
    static MSApplication sharedApplication = null;
    public MSApplication() {
        sharedApplication = this;
    }
    public static MSApplication sharedApplication() {
        if (sharedApplication == null) {
            sharedApplication = new MSApplication();
        }
        return sharedApplication;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void beforeDestroy() {

    }
}
