/*
 * Returns the results of user system operations to native code. nativeCallback queues a Runnable
 * on the Cocos2dx GL view, so the native method runs on the GL thread and not on the caller's
 * thread. The Runnable turns the status into its ordinal and picks the native method that matches
 * the interface type. Any exception thrown in the Runnable is caught and printed.
 */
package com.veltevio.jni.usersystem;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UserSystemCallback {
	
	//初始化回调
	private native void nativeInitCallback(int code, String message);
	
	//登陆回调
	private native void nativeLoginCallback(int code, String message);
	
	//注销回调
	private native void nativeLogoutCallback(int code, String message);
	
	//用户中心回调
	private native void nativeOpenUserCenterCallback(int code, String message);
	
	//支付回调
	private native void nativePurchaseCallback(int code, String message);
	
	//扩展信息回调
	private native void nativeExtraCallback(int code, String message);
	
	//播放视频回调
	private native void nativePlayVideoCallback(int code, String message);
	
	/**
	 * The native methods are instance methods, so every call goes through this one lazily created
	 * instance.
	 */
	private static UserSystemCallback sInstance = null;
	public static UserSystemCallback getInstance(){
		if (sInstance == null){
			sInstance = new UserSystemCallback();
		}
		return sInstance;
	}
	
	public void nativeCallback(final UserSystemConfig.UserSystemNativeInterface interfaceType,
			final UserSystemConfig.UserSystemStatusCode statusCode, final String message) {
		// The parameters are final because the anonymous Runnable captures them.
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					// The code is the enum ordinal: Success 0, Fail 1, Cancel 2, NotInit 3.
					// Reordering UserSystemStatusCode changes what native code receives.
					int code = statusCode.ordinal();
					switch (interfaceType) {
					case kUserSystemNativeInit:
						UserSystemCallback.getInstance().nativeInitCallback(code, message);
						break;
					case kUserSystemNativeLogin:
						UserSystemCallback.getInstance().nativeLoginCallback(code, message);
						break;
					case kUserSystemNativeLogout:
						UserSystemCallback.getInstance().nativeLogoutCallback(code, message);
						break;
					case kUserSystemNativeOpenUserCenter:
						UserSystemCallback.getInstance().nativeOpenUserCenterCallback(code, message);
						break;
					case kUserSystemNativePurchase:
						UserSystemCallback.getInstance().nativePurchaseCallback(code, message);
						break;
					case kUserSystemNativePlayVideo:
						System.err.println( "=================  nativePlayVideoCallback() code=" + code +"  msg=" + message );
						UserSystemCallback.getInstance().nativePlayVideoCallback(code, message);
						break;
					// Interface types with no native callback here, such as NotifyLoginInfo,
					// Update or GetPayType, are ignored.
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
