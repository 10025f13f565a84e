/*
 * Abstract analytics contract covering lifecycle hooks, page tracking, error reports and events
 * with optional attribute maps and a numeric value given as an int or a String. Each call takes a
 * Context for the implementation to use. EVENT_APP_START is the event BaseActivity logs at
 * startup.
 */
package com.veltevio.jni.analyze.ext;

import android.content.Context;

import java.util.HashMap;

abstract public class AnalyzerInterface {
	
	//default config 
	public static final String EVENT_APP_START = "app_start";
	public static final String PAGE_NAME = "main";
	
	/**
	 * Starts empty; it is public so AnalyzerManager.getAppKey can read it, and AnalyzerUMeng fills
	 * it in its constructor and init.
	 */
	public String mAppKey = "";
	abstract public void init(Context ctx,String appkey);
	abstract public void setChannel(String cha);
	abstract public void setDebug(boolean bDebug);
	abstract public void onError(Context ctx,String info);
	abstract public void onError(Context ctx,Throwable ex);
	abstract public void onPause(Context ctx);
	abstract public void onResume(Context ctx);
	abstract public void onKillProcess(Context ctx);
    abstract public void onPageStart(String pageName);
    abstract public void onPageEnd(String pageName);
    
	abstract public void onEvent(Context ctx, String event);
	abstract public void onEventValue(Context ctx, String eventID,HashMap<String, String> attrs,int value);	
	abstract public void onEventValue(Context ctx, String eventID,HashMap<String, String> attrs,String value);	
	abstract public void onEvent(Context ctx, String event, HashMap<String, String> attrs);
	
}
