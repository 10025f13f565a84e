/*
 * Handles uncaught Java exceptions and native crashes. The constructor keeps the context and
 * whatever default handler exists at that moment. uncaughtException reports the throwable to the
 * analyzer through handleError. That returns false only for a null throwable, so the saved default
 * handler runs only in that case, and otherwise showErrorQuitDialog runs. showErrorQuitDialog
 * sends a crash JSON to the daemon service, starts CrashActivity with the crash extras, finishes
 * the given activity and, for Java crashes, kills the process. The static fields are shared with
 * the native path through NativeCrashHandler.
 */
package com.veltevio.jni.exceptionhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.veltevio.jni.analyze.ext.AnalyzerInterface;
import com.veltevio.jni.analyze.ext.AnalyzerManager;
import com.veltevio.jni.service.DeamonHelper;
import com.veltevio.jni.service.IDeamonService;
import com.veltevio.utils.UtilsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------------------------------------------------------------
//  UncaughtExceHandler
//  UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告. 
//---------------------------------------------------------------------------
public class UncaughtExceHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * This is overwritten by each constructor call and by each showErrorQuitDialog call.
	 */
	static Context mContext = null; // 程序的Context对象
	static Intent intent = null;
	static String outMsg = "";
	private Thread.UncaughtExceptionHandler mDefaultHandler = null; // 系统默认的UncaughtException处理类

	public UncaughtExceHandler(Context ctx_) {
		mContext = ctx_;

		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 获取系统默认的UncaughtException处理器
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("cocos2d-x debug", "ERROR in thread " + thread.getId());
		Log.e("cocos2d-x debug", "ERROR statck:" + Arrays.toString(thread.getStackTrace()));
		ex.printStackTrace();

		if (!handleError(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// For Java crashes the reason is empty; the throwable was already reported in
			// handleError.
			showErrorQuitDialog(mContext, false, "");
		}
	}

	/**
	 * ctx_ must be an Activity because of the cast before the kill. bNativeCrash decides whether
	 * this process is killed here or left for CrashActivity.
	 */
	static public void showErrorQuitDialog(final Context ctx_, boolean bNativeCrash, String reason) {
		// send report
		IDeamonService deamon = DeamonHelper.getService();
		// If there is no daemon service the report is skipped. JSON or remote errors are printed,
		// and the crash screen is still shown.
		if (deamon != null) {
			JSONObject json = new JSONObject();
			try {
				// For signal 11 the payload is
				// {"act":"report","type":"crash","data":{"msg":"11","dev":<device info>}}.
				json.put("act", "report");
				json.put("type", "crash");
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("msg", reason);
				jsonParams.put("dev", UtilsHelper.getDeviceInfo());
				json.put("data", jsonParams);
				deamon.execTask(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		UncaughtExceHandler.mContext = ctx_;
		// CrashActivity receives this pid and kills it itself for native crashes.
		int pid = android.os.Process.myPid();
		UncaughtExceHandler.intent = new Intent(ctx_, CrashActivity.class);
		UncaughtExceHandler.intent.putExtra("NATIVE_CRASH", bNativeCrash);
		UncaughtExceHandler.intent.putExtra("REASON", reason);
		UncaughtExceHandler.intent.putExtra("PID", pid);
		UncaughtExceHandler.intent.putExtra("DEV", UtilsHelper.getDeviceInfo());
		Log.i("DF_ECHO", "================== showErrorQuitDialog()");

		// The activity is started before finish and the kill, so the crash screen is launched
		// before this process can end.
		ctx_.startActivity(UncaughtExceHandler.intent);
		AnalyzerManager.getAnalyzer().onKillProcess(ctx_);
		((Activity) ctx_).finish();

		if (!bNativeCrash) {
			android.os.Process.killProcess(pid);
		}
	} // showErrorQuitDialog()

	private static void logException() {
		new Thread() {
			public void run() {
				Log.i("DF_ECHO", ">>>>>>>>>>>>> UncaughtExceHandler()");
				StringBuilder logBuilder = new StringBuilder();
				InputStream stdin = null;
				try {
					Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-s", "DEBUG:I"});
					stdin = process.getInputStream();
					InputStreamReader inputstreamreader = new InputStreamReader(stdin);
					BufferedReader reader = new BufferedReader(inputstreamreader, 4096);
					String line;

					while ((line = reader.readLine()) != null) {
						logBuilder.append(line);
						logBuilder.append("\n");
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (stdin != null)
						try {
							stdin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				UncaughtExceHandler.outMsg = "Native crash!" + "\nreason=" + logBuilder.toString();
				Log.i("DF_ECHO", ">>>>>>>>>>>>> UncaughtExceHandler()" + "  log=" + UncaughtExceHandler.outMsg);

				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						AnalyzerInterface analyzer = AnalyzerManager.getAnalyzer();
						analyzer.onError(mContext, UncaughtExceHandler.outMsg);
						analyzer.onKillProcess(mContext);
						((Activity) mContext).finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
		}.start();
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleError(final Throwable ex) {
		// A null throwable is left to the saved default handler.
		if (ex == null) {
			return false;
		}

		// The cause's trace is printed when there is one; otherwise the exception's own trace is
		// printed.
		if (ex.getCause() == null) {
			ex.getStackTrace();
			ex.printStackTrace();
		} else {
			ex.getCause().getStackTrace();
			ex.getCause().printStackTrace();
		}
		
		AnalyzerManager.getAnalyzer().onError(mContext, ex);
		HashMap<String, String> map = new HashMap<String, String>();
		// getMessage can be null, and HashMap stores that null as is.
		map.put("msg", ex.getMessage());
		map.put("device", UtilsHelper.getDeviceInfo());
		AnalyzerManager.getAnalyzer().onEvent(mContext, "crash", map);
		// Every non-null throwable counts as handled, which routes uncaughtException to
		// showErrorQuitDialog.
		return true;
	} // End of handleError
}
