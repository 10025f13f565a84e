/*
 * Keeps one binder proxy in a static field. init starts an asynchronous bind, the connection
 * callback fills sService, and a disconnect sets it back to null. Callers must therefore check
 * getService for null on every use.
 */
package com.veltevio.jni.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the daemon service, which runs in its own process so that reports outlive a crash.
 */
public class DeamonHelper {
	private static IDeamonService sService = null;

	private static final ServiceConnection sConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			sService = IDeamonService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sService = null;
		}
	};

	public static void init(Context ctx) {
		// Binding through the application context keeps the connection alive beyond any single
		// activity.
		Context app = ctx.getApplicationContext();
		app.bindService(new Intent(app, DeamonService.class), sConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Null until the service has connected.
	 */
	public static IDeamonService getService() {
		return sService;
	}
}
