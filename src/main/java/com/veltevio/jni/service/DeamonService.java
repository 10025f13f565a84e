/*
 * Exposes IDeamonService through onBind. execTask reads the "act" field of the task JSON. For
 * "report", it posts the whole task text, unchanged, to the address in the deamon_report_url
 * string resource. execTask returns at once, and each post runs on its own new thread.
 */
package com.veltevio.jni.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.veltevio.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the game's tasks in the daemon process. A "report" task is posted as JSON to the report
 * address.
 */
public class DeamonService extends Service {
	private static final String TAG = "DeamonService";

	private final IDeamonService.Stub mBinder = new IDeamonService.Stub() {
		@Override
		public void execTask(String json) {
			String act;
			try {
				// A task that is not valid JSON, or that has no "act" field, is logged and
				// dropped.
				act = new JSONObject(json).getString("act");
			} catch (JSONException e) {
				Log.e(TAG, "bad task: " + json);
				return;
			}
			if (act.equals("report")) {
				report(getString(R.string.deamon_report_url), json);
			} else {
				Log.e(TAG, "unsupported task: " + act);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Each report gets its own thread and connection; nothing is queued or retried, so a failed
	 * post is only logged.
	 */
	private static void report(final String address, final String json) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// With both timeouts at 8000 ms, a stalled connect or read fails after eight
					// seconds and lands in the IOException branch.
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					conn.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(json.getBytes(StandardCharsets.UTF_8));
					}
					// getResponseCode sends the request and waits for the status line; the
					// response body is not read.
					Log.i(TAG, "report sent: " + conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, "report failed: " + e);
				}
			}
		}.start();
	}
}
