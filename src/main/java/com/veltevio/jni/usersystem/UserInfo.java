/*
 * Holds a login token and user id read from the JSON keys "token" and "userid". A missing key
 * leaves that field as an empty string instead of throwing.
 */
package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String accessToken;
	public String userId;
	
	public UserInfo() {
		accessToken = "";
		userId = "";
	}
	
	public static UserInfo parse(JSONObject json) {
		UserInfo info = new UserInfo();
		try {
			info.accessToken = json.getString("token");
		}catch (JSONException e) {
			info.accessToken = "";
		}
		
		try {
			info.userId = json.getString("userid");
		} catch ( JSONException e ) {
			info.userId = "";
		}
		return info;
	}
	
}
