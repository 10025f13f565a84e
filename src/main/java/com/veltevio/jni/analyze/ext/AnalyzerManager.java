/*
 * Process-wide holder of one AnalyzerInterface: initAnalyzer creates it, and getAnalyzer returns
 * null until then.
 */
package com.veltevio.jni.analyze.ext;

import android.content.Context;

public class AnalyzerManager {
	
    private static Context mCtx = null;
	
    private static AnalyzerInterface analyzer = null;
	
	/**
	 * Only the first call stores ctx and creates an AnalyzerUMeng; later calls return the same
	 * object and ignore their arguments.
	 */
	public static AnalyzerInterface initAnalyzer(Context ctx,int type){
		
		if(analyzer == null)
		{
			mCtx = ctx;
			analyzer = new AnalyzerUMeng(ctx);
		}

        return analyzer;
	}
	
	public static AnalyzerInterface getAnalyzer(){

		return analyzer;
	}
	
	public static Context getContext(){
		return mCtx;
	}
	
	public static String getAppKey() {
		// Returns an empty string before initAnalyzer has run.
		return analyzer != null ? analyzer.mAppKey : "";
	}	
}
