/*
 * Static hooks for native crashes: initFromJava stores the Context, and onNativeCrashed logs the
 * signal, prints a Java stack trace and passes the signal number as text to
 * UncaughtExceHandler.showErrorQuitDialog. initFromJava has to run first, or a null context is
 * passed on.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

//---------------------------------------------------------------------------
//  NativeCrashHandler
//  java层处理native崩溃
//---------------------------------------------------------------------------
public class NativeCrashHandler {
	static Context	sContext = null;
	
	static public void initFromJava(Context ctx) {
		sContext = ctx;
	}

	static public int getPID() {
		return android.os.Process.myPid();
	}

	/**
	 * These two methods only log; they install or remove nothing.
	 */
	static public void initExceptionHandler() {
		Log.e("cocos2d-x debug", "[java] initSignalHandler");
	}

	static public void removeExceptionHandler() {
		Log.e("cocos2d-x debug", "[java] removeExceptionHandler");
	}

	static public void onNativeCrashed(int sig) {
		Log.e("cocos2d-x debug", "[java] onNativeCrashed on signal " + sig);
		// The exception is created only to print the current Java stack, and it is never thrown.
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
		// showErrorQuitDialog casts this context to Activity, so it has to be one.
		UncaughtExceHandler.showErrorQuitDialog(sContext, true, String.valueOf(sig));
	}
}
