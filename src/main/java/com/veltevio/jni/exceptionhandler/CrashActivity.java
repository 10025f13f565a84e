/*
 * Shows a crash notice after a Java or native crash, taking the crash kind, the signal text, the
 * device info and the crashed pid from the extras that UncaughtExceHandler.showErrorQuitDialog
 * puts on the launching Intent. For a native crash it first sets up an analyzer. It then dumps
 * logcat's DEBUG lines on a worker thread and posts back to the UI thread to report the combined
 * message as an event and as an error. The dialog button and the back key both end through quit;
 * for a native crash they first kill the pid from the Intent.
 */
package com.veltevio.jni.exceptionhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veltevio.R;
import com.veltevio.jni.analyze.ext.AnalyzerInterface;
import com.veltevio.jni.analyze.ext.AnalyzerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

//---------------------------------------------------------------------------
//  CrashActivity
//  显示Java层或者native层的postmortem信息。
//---------------------------------------------------------------------------
public class CrashActivity extends Activity {
	private boolean bNativeCrash		= false;
	private String	reason				= "";
	private String	devInfo				= "";
	private int		pid					= 0;
	private AnalyzerInterface	analyzer		= null;
	private String 	outMsg				= "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A missing extra reads as false, so the Java-crash path is the default.
        this.bNativeCrash = it.getBooleanExtra("NATIVE_CRASH", false);
        this.reason = it.getStringExtra("REASON");
        this.devInfo = it.getStringExtra("DEV");
        // This is the pid of the process that called showErrorQuitDialog. It is 0 if the extra is
        // missing.
        this.pid = it.getIntExtra("PID", 0);
        
		// 初始化
		if (this.bNativeCrash) {
			// The analyzer is only created for native crashes, so it stays null on the Java path.
			this.analyzer = AnalyzerManager.initAnalyzer(this, 0);
			// Initialisation happens before logException starts, because the runnable that thread
			// posts calls onEvent, onError and onKillProcess on this analyzer.
			this.analyzer.init(this, AnalyzerManager.getAppKey());
			logException();
		}
	        
        // init
        this.getWindow().setBackgroundDrawableResource(R.drawable.bg);
        
        // show error dialog
        AlertDialog dlg = new AlertDialog.Builder(this)
        	.setTitle("非常抱歉")
        	.setMessage("亲，游戏生病了，我们已收到病历报告，正在诊断治疗！请稍后重启或等待版本更新！")
        	.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (CrashActivity.this.bNativeCrash) {
					// showErrorQuitDialog kills its own process only for Java crashes, so for a
					// native crash the reporting process is ended here by the pid it passed.
					android.os.Process.killProcess(CrashActivity.this.pid);
					CrashActivity.this.quit();
				}
				else {
					CrashActivity.this.quit();
				}
			}		
        }).create();
        dlg.show();
    }
    
    @Override
    public void onBackPressed() {
    	// The back key takes the same exit path as the dialog button.
    	if (this.bNativeCrash) {
			android.os.Process.killProcess(this.pid);
			this.quit();
		}
		else {
			this.quit();
		}
    } 
    
    /**
     * finish is called before the kill because killProcess on our own pid ends this code.
     */
    private void quit() {
    	this.finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void logException() {
        new Thread(){
            public void run() {
        		StringBuilder logBuilder = new StringBuilder();
        		Process process = null;
        		try {
        		  	// "-d" dumps the buffered log and exits, and "-s DEBUG:I" keeps only the DEBUG
        		  	// tag at info level or above.
        		  	process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-s", "DEBUG:I"});
        		  	InputStream stdin = process.getInputStream();
        			InputStreamReader inputstreamreader= new InputStreamReader(stdin);
        			BufferedReader reader = new BufferedReader(inputstreamreader, 4096);
        			String line;
        	
        			// readLine returns null once logcat has finished its dump and closed its
        			// output.
        			while((line = reader.readLine()) != null) {
        			    logBuilder.append(line);
        			   	logBuilder.append("\n");
        			}
        			
        		 } catch (IOException e) {
        			// On failure the log gathered so far, possibly empty, is still sent below.
        			e.printStackTrace();
        		 } finally {
        			// Ends logcat and closes its streams, the reader's included.
        			if (process != null) {
        				process.destroy();
        			}
        		 }
        		
        		// For signal 11 the message begins "Native crash!Signal=11\nreason=" and is
        		// followed by the dumped log lines.
        		CrashActivity.this.outMsg = "Native crash!" + "Signal=" + CrashActivity.this.reason + "\nreason=" + logBuilder.toString();
        		Log.i("DF_ECHO", ">>>>>>>>>>>>> CrashActivity()"
					+ "  log=" + CrashActivity.this.outMsg + ",  devInfo=" + CrashActivity.this.devInfo);
        		
        		// The analyzer calls are posted to the UI thread; outMsg was written on this
        		// worker thread just before the post.
        		CrashActivity.this.runOnUiThread(new Runnable() {
        			public void run() {
        				if (CrashActivity.this.analyzer != null) {
        					HashMap<String, String> map = new HashMap<String, String>();
        					map.put("msg", CrashActivity.this.outMsg);
        					map.put("device", CrashActivity.this.devInfo);
        					
        					CrashActivity.this.analyzer.onEvent(
        							CrashActivity.this, "crash", map);
        					CrashActivity.this.analyzer.onError(
        							CrashActivity.this, CrashActivity.this.outMsg + ";\nDevInfo=" + CrashActivity.this.devInfo);
        					// onKillProcess is called only after both reports are handed to the
        					// analyzer.
        					CrashActivity.this.analyzer.onKillProcess(CrashActivity.this);
        				}
        			}
        		});
            }
        }.start();
    }
}
