/*
 * Abstract base for user system implementations. It declares the login, logout, user center and
 * purchase operations as abstract and implements the Activity, debug and update members. Each
 * instance keeps its own Activity, product and pay type. The IDs and the debug flag are static, so
 * every instance shares them. Their getters return "" until a subclass assigns them.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.util.Log;

import com.veltevio.utils.UpdateHelper;

import org.json.JSONException;

public abstract class UserSystemBase implements UserSystemInterface, UserSystemConfig {

	// 是否是调试模式
	protected static boolean isDebugMode = false;
	// 游戏的Activity
	protected Activity mActivity = null;
	// 当前所购买的商品
	protected ProductInfo mProductInfo = null;
	/**
	 * Starts as the default pay type until a subclass changes it.
	 */
	protected UserSystemPayType mPayType = UserSystemPayType.kPayTypeDefault;
	/**
	 * Static and protected: one assignment by any subclass is seen through every getter and every
	 * instance.
	 */
	protected static String mCPID = "";
	protected static String mAppID = "";
	protected static String mAppKey = "";
	protected static String mServerID = "";
	protected static String mServerName = "";
	
	public static String getCPID(){
		return mCPID;
	}
	
	public static String getAppID() {
		return mAppID;
	}
	
	public static String getAppKey() {
		return mAppKey;
	}
	
	public static String getAppServerID() {
		return mServerID;
	}
	
	public static String getServerName() {
		return mServerName;
	}
	
	// 初始化
	@Override
	public abstract void initSDK(String jsonKey) throws JSONException;

	// 用户登陆
	@Override
	public abstract void login() ;

	// 通知登陆信息
	@Override
	public abstract void notifyLoginInfo(ProductInfo.RoleInfo roleInfo);

	// 用户注销
	@Override
	public abstract void logout();
	
	@Override
	public abstract boolean hasUserCenter();
	
	// 打开用户中心
	@Override
	public abstract void openUserCenter();
	
	@Override
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * Writes the static flag, so calling it on any instance switches LogD output for all of them.
	 */
	@Override
	public void setDebugMode(boolean isDebugMode) {
		UserSystemBase.isDebugMode = isDebugMode;
	}

	
	public abstract UserSystemPayType[] getSupportPayType();

	/**
	 * 购买商品。
	 */
	@Override
	public abstract void purchase(ProductInfo productInfo, UserSystemPayType payType);
	

	/**
	 * Hands the address unchanged to UpdateHelper, which downloads and installs the APK.
	 */
	public void update(String address) {
		UpdateHelper.downloadAndInstallApk(address);
	}
	
	public static void LogD(String string) {
		// LogD prints only in debug mode, and it logs at warning level under the debug tag. LogE
		// below always prints.
		if (isDebugMode) {
			Log.w(UserSystemBase.LOGD_TAG, string);
		}
	}

	public static void LogE(String string) {
		Log.e(UserSystemBase.LOGE_TAG, string);
	}
}
