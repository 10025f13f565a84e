/*
 * Turns a JSON media request into a MediaInfo with safe defaults, so a missing or bad key never
 * stops the parse. The file path is read first because both the default action and the media type
 * are derived from it. A missing action becomes "play" when a path exists and "stop" when it does
 * not. The type comes from the file extension and stays unknown unless the extension is mp3 or
 * mp4.
 */
package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo implements UserSystemConfig {
	public static final int MEDIA_TYPE_MUSIC = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_UNKNOWN = 3;
	
	public String action = "";
	public String filePath = "";
	public int type = MEDIA_TYPE_UNKNOWN;
	public boolean fullScreen = false;
	
	/**
	 * Throws JSONException only when the string itself is not valid JSON; errors on single keys
	 * are absorbed by the JSONObject overload.
	 */
	public static MediaInfo parse(String jsonStr) throws JSONException {
		return parse(new JSONObject(jsonStr));
	}
	
	public static MediaInfo parse(JSONObject json) throws JSONException {
		MediaInfo mediaInfo = new MediaInfo();
		
		try {
			mediaInfo.filePath = json.getString( "src" ).trim();
		} catch ( Exception e ) {
			mediaInfo.filePath = "";
		}
		
		try {
			String strFullScreen = json.getString( "fullscreen" );
			// Only the exact string "1" turns fullscreen on; "true", "0", a missing key or any
			// other value leaves it false.
			if ( strFullScreen.equals("1") ) {
				mediaInfo.fullScreen = true;
			}
		} catch ( Exception e ) {
			
		}
		
		try {
			mediaInfo.action = json.getString( "action" ).trim();
		} catch ( Exception e ) {
			if ( mediaInfo.filePath.length() > 0 ) {
				mediaInfo.action = "play";
			} else {
				mediaInfo.action = "stop";
			}
		}
		
		if ( mediaInfo.filePath.length() > 0 ) {
			String sfx = mediaInfo.filePath;
			int idx = sfx.lastIndexOf(".");
			// idx > 0 rejects a path whose only dot is at the start, and the second test rejects a
			// trailing dot. For example, "a/b.MP4" gives idx 3 and sfx "MP4", so the type is
			// video.
			if ( idx > 0 && (idx < sfx.length() - 1) ) {	//有后缀。
				sfx = sfx.substring(idx + 1);
				if ( sfx.equalsIgnoreCase("mp3") ) {
					mediaInfo.type = MEDIA_TYPE_MUSIC;
				} else if ( sfx.equalsIgnoreCase("mp4") ) {
					mediaInfo.type = MEDIA_TYPE_VIDEO;
				}
			}				
		}
		
		return mediaInfo;
	}
	
 
}
