/*
 * Bridges native code and JoyAudioLib: static entry points called from native code either run
 * directly or post a message to a singleton Handler, whose handleMessage runs the matching
 * JoyAudioLib call on that Handler's looper thread. Results travel back through NativeNotify,
 * which queues each native callback onto the thread of the Cocos2dxActivity GL view. initFromJava
 * must run first to store the Activity and create the NativeNotify that init later passes to
 * JoyAudioLib. Record and play start calls prepare the encoder or decoder on the caller's thread
 * and post the start only when that succeeds.
 */
package joy.audio;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.jni.usersystem.ProductInfo;

import fun.util.oss.OSSHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

/**
 * Native and Java interface, based on JNI
 */
public class JoyAudioLibJNIWrapper extends Handler
	implements JoyAudioConfig
{
/*****************************************
 * Shared resources, kept static for native callback processing
 */
	/** app Activity */
	static Activity sActivity = null;
	/** native notifier to get status*/	
	static NativeNotify sNativeNotify = null;	
	
	/**************************************
	 * singleton itself
	 */
	private static JoyAudioLibJNIWrapper sWrapper = null;
	
    /**
     * Created on first call; Handler's no-argument constructor binds to the calling thread's
     * Looper, so the first caller's thread is the one that later runs handleMessage.
     */
    public static JoyAudioLibJNIWrapper sharedInstance() {
        if (sWrapper == null) {
        	sWrapper = new JoyAudioLibJNIWrapper();
        }
        return sWrapper;
    }
    
    // post a call to the handler's thread
    protected static void invokeMainThreadMethod(JoyAudioNativeInterface interfaceID, Bundle params) {
    	Message msg = sharedInstance().obtainMessage();
    	// The enum ordinal names the method and the Bundle travels in obj; handleMessage maps the
    	// ordinal back with values()[what].
    	msg.what = interfaceID.ordinal();
    	msg.obj = params;
    	sharedInstance().sendMessage(msg);
    }
    
    @Override
    public void handleMessage(Message msg) {    	
    	JoyAudioNativeInterface methodID = JoyAudioNativeInterface.values()[msg.what];
    	// content is null for every case except init.
    	Bundle content = (Bundle) msg.obj;
    	switch (methodID) {
		case kJoyAudioNativeInit:
		{
			String upUrl, downUrl, gameVer, agent, chn;
			upUrl = content.getString("upUrl");
			downUrl = content.getString("downUrl");
			gameVer = content.getString("gameVer");
			agent = content.getString("agentCode");
			// Builds the channel as "test#" plus the agent code, so "42" gives "test#42"; gameVer
			// goes where JoyAudioLib.init expects its JSON with app, agent and recTimeOut.
			chn = "test#" + agent;
			
			JoyAudioLib.init(sNativeNotify , sActivity, upUrl, downUrl, gameVer, chn);
		}
			break;
			
		case kJoyAudioNativeStartRecord:
			JoyAudioLib.startRecord();
			break;
		case kJoyAudioNativeStopRecord:
			// A stop from native passes an empty reason, so the msg in the final report is empty.
			JoyAudioLib.stopRecord("");
			break;
		case kJoyAudioNativeStartPlay:			
			JoyAudioLib.startPlay();
			break;
		case kJoyAudioNativeStopPlay:			
			JoyAudioLib.stopPlay();
			break;
		default:
			Log.e("JoyAudio", "unsupported method: " + methodID.name());
			break;
		}
    }	
	/*****************************************
	 * Pure Java Interface 
	 */
	
	//////////////////////////////////////////
	// initialization
	/**
	 * Linked by java side, only called once (usually)
	 * @param activity Context that show any UI 
	 */
	public void initFromJava(Activity activity){
		// Must run before the init message is handled, or JoyAudioLib.init receives null for the
		// notifier and the Activity.
		sActivity = activity;
		sNativeNotify = new NativeNotify();
	}
	
	/**
	 * Linked by native side
	 * 这个方法由native主线程调用，需要转到java主线程
	 * @param upUrl upload url
	 * @param downUrl base url for record download
	 * @param gameVersion json with app, agent and recTimeOut
	 * @param agentCode agent code, used for the channel name
	 */
	public static void initFromNative(String upUrl, String downUrl, String gameVersion,
			String agentCode){
		Bundle param = new Bundle();
		param.putString("upUrl", upUrl);
		param.putString("downUrl", downUrl);
		param.putString("gameVer", gameVersion);
		param.putString("agentCode", agentCode);		
		invokeMainThreadMethod(
			JoyAudioNativeInterface.kJoyAudioNativeInit, 
			param);
	}
	
	//////////////////////////////////////////
	// recording and playing
	public static boolean startRecord(String fullPath){	
	    // initRecord runs on the calling thread, so native code learns at once whether the file
	    // opened; recording itself starts later on the handler thread and reports through
	    // RecordStatusNotify.
	    boolean b = JoyAudioLib.initRecord(fullPath);	    
	    if (b) {
			invokeMainThreadMethod(
				JoyAudioNativeInterface.kJoyAudioNativeStartRecord, 
				null);
	    }
	    else {		
			Log.d("cocos2d-x debug", "startRecord failed! " + fullPath);
	    }
	    return b;
	}

	public static void stopRecord(){
		invokeMainThreadMethod(
			JoyAudioNativeInterface.kJoyAudioNativeStopRecord, 
			null);
	}
	
	public static boolean startPlay(String fullPath) {
		// initPlay runs on the calling thread, so the return value tells whether the decoder
		// opened; playback starts later on the handler thread and reports through
		// PlayStatusNotify.
		boolean b = JoyAudioLib.initPlay(fullPath);
		OSSHelper.debugLog("startPlay(): path=" + fullPath);
		if (b) {
			invokeMainThreadMethod(
				JoyAudioNativeInterface.kJoyAudioNativeStartPlay, 
				null);
		}
		else {
			Log.d("cocos2d-x debug", "startPlay failed! " + fullPath);
		}
		return b;
	}
	
	public static void stopPlay(){
		invokeMainThreadMethod(
			JoyAudioNativeInterface.kJoyAudioNativeStopPlay, 
			null);
	}
		
	//////////////////////////////////////////
	// web service with OSS
	public static boolean uploadVoiceFile(String path, String reqID, String json) {
		
		ProductInfo.RoleInfo rInfo;
		boolean b = false;
		
		try {
			// If the role info cannot be parsed, the exception is logged and false is returned.
			rInfo = ProductInfo.RoleInfo.parse(json);
			// reqID is passed as the JSON text that JoyAudioLib parses for reqid, host, bucket,
			// key, type, dur and filename, and roleID fills the account slot.
			b = JoyAudioLib.uploadVoiceFile(path, reqID, rInfo.roleID,
					rInfo.serverID, rInfo.roleName, rInfo.roleLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return b;
	}
	public static boolean downloadVoiceFile(String journalStr,  
			String localFileName, String remoteFileName, String userInfoStr) {
		ProductInfo.RoleInfo rInfo;
		boolean b = false;
		
		try {
			rInfo = ProductInfo.RoleInfo.parse(userInfoStr);

			// strip trailing newlines
			while(remoteFileName.length() > 0 && remoteFileName.charAt(remoteFileName.length() - 1) == '\n') {
				remoteFileName = remoteFileName.substring(0, remoteFileName.length()-1);
			}
			// After stripping, "abc\n\n" becomes "abc"; the arguments then fill the strPath,
			// strJson and strFile slots of JoyAudioLib in order, with userID in the account slot.
			b = JoyAudioLib.downloadVoiceFile(journalStr, localFileName,  remoteFileName,
						rInfo.userID, rInfo.serverID, rInfo.roleName, rInfo.roleLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/*****************************************
	 * Native Interface
	 */
	// native methods, implemented on the native side
	static native void nativeRecordStatusNotify(boolean recOK, String reason);
	/**
	 * Implemented on the native side; NativeNotify calls them only from inside runnables queued on
	 * the GL view.
	 */
	static native void nativePlayStatusNotify(boolean playOK, String reason);
	static native void nativeUploadStatusNotify(String reqID, int retCode, String msg);
	static native void nativeDownloadStatusNotify(String reqID, int retCode, String msg);
		
	// /////////////////////////////
	// native的异步处理结果处理类
	public static class NativeNotify implements ProcessResultNotify
	{
		// 录音状态
		public void RecordStatusNotify(final boolean recOK, final String reason){
			// queueEvent defers the native call to the GL view's thread, so it runs after this
			// method returns rather than on the record or play worker.
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				public void run() {
					nativeRecordStatusNotify(recOK, reason);
				}
			});
		}
		
		// 播放状态
		public void PlayStatusNotify(final boolean playOK, final String reason){
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				public void run() {
					OSSHelper.debugLog("PlayStatusNotify(): ret=" + playOK + ", msg=" + reason);
					nativePlayStatusNotify(playOK, reason);
				}
			});
		}
		
		// 上传结果
		@Override
		public void HttpUploadResult(final String reqID, final int retCode, final String msg) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				public void run() {
					nativeUploadStatusNotify(reqID, retCode, msg);
				}
			});
			// Logs on the calling thread, so it may appear before or after the queued native call
			// runs.
			Log.i("DEBUG", "HttpUploadResult: reqId=" + reqID + "  retCode=" + retCode + "  respData=" + msg);
		}
		
		// 下载结果
		@Override
		public void HttpDownloadResult(final String journalStr, final int retCode, final String msg) {
			Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
				public void run() {
					OSSHelper.debugLog("HttpDownloadResult(): ret=" + retCode + ", msg=" + msg);
					nativeDownloadStatusNotify(journalStr, retCode, msg);
				}
			});
		}

	}
}
