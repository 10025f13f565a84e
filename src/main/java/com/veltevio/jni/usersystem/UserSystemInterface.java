/*
 * Lists the operations every user system offers: SDK setup from a JSON key string, login and
 * logout, the user center, purchase with a pay type, supported pay types, update, Activity and
 * debug setters, and nativeCall with a JSON string. UserSystemBase implements the Activity, debug
 * and update members and leaves the rest to subclasses.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;

import org.json.JSONException;

public interface UserSystemInterface {
	/**
	 * May throw JSONException when the given key string cannot be parsed.
	 */
	public abstract void initSDK(String jsonKey) throws JSONException;

	public abstract void login();

	public abstract void notifyLoginInfo(ProductInfo.RoleInfo roleInfo);

	public abstract void logout();

	public abstract boolean hasUserCenter();

	public abstract void openUserCenter();

	public abstract void purchase(ProductInfo productInfo, UserSystemConfig.UserSystemPayType payType);

	public abstract UserSystemConfig.UserSystemPayType[] getSupportPayType();
	
	public void update(String address);
	
	public void setActivity(Activity activity);
	
	public Activity getActivity();
	
	public void setDebugMode(boolean isDebugMode);
	
	public void nativeCall(String json);
}
