/*
 * Game activity built on Cocos2dxActivity. In onCreate it starts the daemon helper, crash
 * reporting, the analytics singleton from AnalyzerManager and the native, audio and storage
 * helpers, then creates a main-thread Handler. The lifecycle callbacks forward resume, pause and
 * destroy to that analytics object, so onCreate must have run first. Static methods let other code
 * show and adjust a text-input panel: showTextInput posts a message to sHandler, whose handler
 * builds the panel, shows it and stores it in mTextInput for the close and keyboard methods.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veltevio.jni.analyze.ext.AnalyzerInterface;
import com.veltevio.jni.analyze.ext.AnalyzerManager;
import com.veltevio.jni.exceptionhandler.LogcatPhaser;
import com.veltevio.jni.exceptionhandler.NativeCrashHandler;
import com.veltevio.jni.exceptionhandler.UncaughtExceHandler;
import com.veltevio.jni.service.DeamonHelper;
import com.veltevio.jni.social.SociaConfig;
import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.utils.UtilsHelper;
import com.veltevio.view.textinput.TextInputPanel;
import com.testin.agent.TestinAgent;

import fun.util.oss.OSSHelper;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("HandlerLeak") public class BaseActivity extends Cocos2dxActivity implements SociaConfig{
	/**
	 * Set to this activity in onCreate and returned by getStaticContext; the Handler also uses it
	 * to build the text-input panel.
	 */
	protected static Context sContext;
	private UtilsHelper mUtilsHelper;

    /**
     * Wall-clock milliseconds at the start of the latest onCreate, read before any other setup.
     */
    public static long timeStart = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        timeStart = System.currentTimeMillis();
        // Runs before super.onCreate, so the daemon helper is set up before the Cocos2d-x base
        // initialization.
        DeamonHelper.init(this);
		super.onCreate(savedInstanceState);
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY");
		// Replaces the process-wide default handler, so uncaught exceptions on every thread reach
		// UncaughtExceHandler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceHandler(this));
		sContext = this;

		mUtilsHelper = new UtilsHelper(this);
		mUtilsHelper.initNative();
		// initHelpers creates the analyzer that onResume, onPause and onDestroy later fetch
		// through AnalyzerManager.getAnalyzer.
		initHelpers();
		initHandler();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	 protected void onResume() {
		super.onResume();
		UserSystemBase.LogD(" activity onresume");	
		AnalyzerInterface analyzer = AnalyzerManager.getAnalyzer();
		analyzer.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyzerInterface analyzer = AnalyzerManager.getAnalyzer();
		analyzer.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UserSystemBase.LogD(" activity onstop");	
	}

	@Override
	protected void onDestroy() {
		AnalyzerManager.getAnalyzer().onKillProcess(this);
		super.onDestroy();
	}
	
	public static Context getStaticContext() {
		return sContext;
	}

	private void initHelpers() {
		sContext = this;
		// initAnalyzer creates the singleton only on its first call, and getAppKey then returns
		// that instance's own key, so init keeps the key set in its constructor.
		AnalyzerInterface analyzer = AnalyzerManager.initAnalyzer(this, 0);
		analyzer.init(this,AnalyzerManager.getAppKey());
		analyzer.onEvent(this, AnalyzerInterface.EVENT_APP_START);
		
		mUtilsHelper = new UtilsHelper(this);
	    mUtilsHelper.initNative();
		LogcatPhaser.initFromJava(this);
		LogcatPhaser.clearLogcat();
		NativeCrashHandler.initFromJava(this);
		JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);
		OSSHelper.init(getApplicationContext());
	}
	public static Handler sHandler;
	protected static final int MSG_SHOW_TEXT_INPUT = 1;
	protected static TextInputPanel mTextInput;
    /**
     * A Handler built without a Looper binds to the calling thread, here the thread running
     * onCreate, so the panel is created there whichever thread calls showTextInput.
     */
    private void initHandler() {
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SHOW_TEXT_INPUT:
                    TextInputPanel.TextInputAttribute attr = (TextInputPanel.TextInputAttribute) msg.obj;
                    // Each show request builds a new panel and overwrites mTextInput; the earlier
                    // panel is not dismissed here.
                    mTextInput = new TextInputPanel(sContext, attr);
                    mTextInput.show();
                    break;
                }
            }
        };
    }
    public void initCrittercism() {
    }
    
	/**
	 * Needs onCreate to have run, since sHandler is assigned only in initHandler. The panel
	 * appears asynchronously, so right after this returns mTextInput may still be null or the
	 * previous panel, and the methods below act on that.
	 */
	public static void showTextInput(String orignalText, String hintText,
			int maxLen, boolean isMultiline) {
	    TextInputPanel.TextInputAttribute attr = new TextInputPanel.TextInputAttribute(orignalText, hintText,
                maxLen, isMultiline);
        final Message msg = new Message();
        msg.what = MSG_SHOW_TEXT_INPUT;
        msg.obj = attr;
        sHandler.sendMessage(msg);
	}
    /**
     * Dismisses without clearing mTextInput, so the getters and setters keep acting on the
     * dismissed panel until the next show.
     */
    public static void closeTextInput() {
        if (mTextInput != null) {
            mTextInput.dismiss();
        }
    }

    public static void setTextInputReturnType(int type) {
        if (mTextInput != null) {
            mTextInput.setKeyBoardReturnType(type);
        }
    }

    /**
     * Returns 0 when no panel has been shown yet.
     */
    public static int getTextInputReturnType() {
        return mTextInput != null ? mTextInput.getKeyBoardReturnType() : 0;
    }

    public static void setTextInputInputType(int type) {
        if (mTextInput != null) {
            mTextInput.setKeyBoardInputType(type);
        }
    }

    /**
     * Asks for confirmation before exiting, titled with the app label resource: the positive
     * button only dismisses the dialog, while the neutral button ends the process through
     * Cocos2dxHelper.
     */
    public void onBackClick () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ApplicationInfo applicationInfo = this.getApplicationInfo();
        builder.setTitle(applicationInfo.labelRes);
        builder.setMessage("确定退出游戏吗?");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {           
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Cocos2dxHelper.terminateProcess();
            }
        });
        builder.show();
    }
    
}
