/*
 * Blocks the caller until the "logcat -c" child process exits; a failure to launch it or an
 * interrupted wait is logged as a warning and never thrown to the caller.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Clears the log buffer at start, so that the dump CrashActivity reads with "logcat -d" holds only
 * this run.
 */
public class LogcatPhaser {
	static public void initFromJava(Context ctx) {
	}

	static public void clearLogcat() {
		try {
			Runtime.getRuntime().exec(new String[]{"logcat", "-c"}).waitFor();
		} catch (IOException | InterruptedException e) {
			Log.w("LogcatPhaser", "clearLogcat failed: " + e);
		}
	}
}
