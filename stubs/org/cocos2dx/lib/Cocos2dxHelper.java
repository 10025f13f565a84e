/*
 * Stand-in for the engine's helper: the app delegate, ending the process, the external storage
 * folder and handing the text input's result to the game.
 */
package org.cocos2dx.lib;

import android.os.Environment;

import com.veltevio.BaseAppDelegate;

import java.nio.charset.StandardCharsets;

public class Cocos2dxHelper {
    private static BaseAppDelegate sDelegate = null;

    public static void setFDelegate(BaseAppDelegate delegate) {
        sDelegate = delegate;
    }

    public static void terminateProcess() {
        if (sDelegate != null) {
            sDelegate.beforeDestroy();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getAbsolutePathOnExternalStorage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    public static void setEditTextDialogResult(String result) {
        final byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetEditTextDialogResult(bytes);
            }
        });
    }

    private static native void nativeSetEditTextDialogResult(byte[] bytes);
}
