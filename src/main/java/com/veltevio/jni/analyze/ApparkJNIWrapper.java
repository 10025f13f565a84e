/*
 * Static analytics and payment-reporting entry points whose bodies are empty, so each call returns
 * without doing anything and initialized always reports false.
 */
package com.veltevio.jni.analyze;

public class ApparkJNIWrapper extends BaseJNIWrapper {
    static final String TAG = "ApparkJNIWrapper";
    static protected boolean initialized(String APIKey) {
    	return false;
    }
    public static void AppSessionStart(String APIKey) {
    }
    public static void AppSessionEnd () {
    }

	public static void setIsLogEnabled(boolean isLogEnabled) {
	}

	public static void setIsDataStatEnabled(boolean isDataStatEnabled) {
	}

	public static void preparePay(String transactionID, String productName,
			float price, int count) {
	}
	
	public static void confirmPay(String transactionID, String productName,
			float price, int count, String apkName) {
	}

}
