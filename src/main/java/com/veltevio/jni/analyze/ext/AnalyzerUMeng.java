/*
 * Routes each AnalyzerInterface call to UMeng's MobclickAgent or AnalyticsConfig. Calls that take
 * a Context store it in mDefaultContext when it is non-null and then use the stored value, so a
 * null context falls back to the last one passed, or to the constructor's. The constructor sets a
 * default app key that init replaces only with a non-empty one.
 */
package com.veltevio.jni.analyze.ext;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyzerUMeng extends AnalyzerInterface{
	
	/**
	 * Last non-null context seen; every Context-taking call falls back to it.
	 */
	private Context mDefaultContext = null;
	private boolean bInit = true;
	
	public AnalyzerUMeng(Context ctx) {
		
		mDefaultContext = ctx;
		mAppKey = "YOUR_UMENG_APP_KEY";
	}
	
	@Override
	public void init(Context ctx,String appkey) {
		if(ctx != null)
			mDefaultContext = ctx;
		// A null or empty appkey keeps the current key. BaseActivity passes
		// AnalyzerManager.getAppKey(), which is this same key, so its call leaves the key
		// unchanged.
		if(appkey != null && appkey.length() > 0)
			mAppKey = appkey;
		
		AnalyticsConfig.setAppkey(mAppKey);
		// Turns off UMeng's own uncaught-exception capture; BaseActivity installs
		// UncaughtExceHandler as the default handler instead.
		MobclickAgent.setCatchUncaughtExceptions(false);
		MobclickAgent.updateOnlineConfig(mDefaultContext);
	}
	@Override
	public void setChannel(String cha) {
		AnalyticsConfig.setChannel(cha);
	}
	
	@Override
	public void onEvent(Context ctx,String event) {
		if(ctx != null)
			mDefaultContext = ctx;	
		MobclickAgent.onEvent(mDefaultContext, event);
	}
	
	@Override
	public void onEvent(Context ctx, String event, HashMap<String, String> attrs) {
		if(ctx != null)
			mDefaultContext = ctx;			
		MobclickAgent.onEvent(mDefaultContext,event,attrs);
	}

	@Override
	public void onPause(Context ctx) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.onPause(mDefaultContext);
	}
	
	@Override
	public void onResume(Context ctx) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.onResume(mDefaultContext);	
		
		if(bInit)
		{
			bInit = false;
		}
		
	}
	
	@Override
	public void onKillProcess(Context ctx) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.onKillProcess(mDefaultContext);
	}
	
	@Override
	public void onError(Context ctx, Throwable ex) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.reportError(mDefaultContext, ex);

	}

	@Override
	public void onPageStart(String pageName) {
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPageEnd(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onError(Context ctx, String info) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.reportError(mDefaultContext, info);
	}

	@Override
	public void onEventValue(Context ctx, String eventID,
			HashMap<String, String> attrs, String value) {
		if(ctx != null)
			mDefaultContext = ctx;
		try
		{
			// Only integer text reaches UMeng: "42" is sent as 42, while "4.5", "" or null throw
			// NumberFormatException, which is caught and printed, and the event is dropped.
			int ivalue = Integer.parseInt(value);
			MobclickAgent.onEventValue(mDefaultContext, eventID, attrs, ivalue);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	public void onEventValue(Context ctx, String eventID,
			HashMap<String, String> attrs, int value) {
		if(ctx != null)
			mDefaultContext = ctx;
		MobclickAgent.onEventValue(mDefaultContext, eventID, attrs, value);
	}
	
	@Override
	public void setDebug(boolean bDebug) {
		MobclickAgent.setDebugMode(bDebug);
	}
	
	

}
