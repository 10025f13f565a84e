/*
 * Queues user-system SDK requests, many coming from native code, onto a Handler so that the
 * selected UserSystemBase implementation runs them on the handler's thread. load picks the
 * implementation through UserSystemFactory and must run before any request is handled, because
 * handleMessage dereferences mUserSystem. Each static entry point either packs string arguments
 * into a Bundle or first parses its JSON into a static field (product, role, video or raw JSON).
 * It then posts a message whose what is the ordinal of a UserSystemNativeInterface value.
 * handleMessage maps that ordinal back and dispatches, reading the static fields only at handling
 * time, so a later call made before the message is handled replaces the earlier value.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.utils.VideoHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemManager extends Handler implements UserSystemConfig
{
    /**
     * Lazily created singleton, and also the Handler that every request is posted to.
     */
    private static UserSystemManager sManager = null;

    protected static String mChannelID = "";
    protected static Activity mActivity = null;

    protected static ProductInfo mProductInfo = null;
    protected static ProductInfo.RoleInfo mRoleInfo = null;
    protected static MediaInfo mVideoInfo = null;
    protected static String mJsonStr = "";

    protected static UserSystemBase mUserSystem = null;
    protected static UserSystemConfig.UserSystemType mUserSystemType = UserSystemConfig.UserSystemType.kUserSystemNone;
    protected static UserSystemConfig.UserSystemPayType mUserSystemPayType = UserSystemConfig.UserSystemPayType.kPayTypeDefault;

    public static UserSystemManager sharedInstance()
    {
        // A no-argument Handler binds to the Looper of the thread that constructs it, so the first
        // call here decides which thread runs handleMessage.
        if(sManager == null)
            sManager = new UserSystemManager();

        return sManager;
    }

    public UserSystemBase getUserSystem()
    {
        return mUserSystem;
    }

    public native void nativeLoadUserSystem(int systemType);

    /**
     * Stores the activity and type, then creates and configures the implementation through the
     * factory. The native side is told the type, as its ordinal, only when the type is not
     * kUserSystemNone. The method declares throws Exception, so failures reach the caller.
     */
    public void load(Activity curActivity, UserSystemConfig.UserSystemType systemType, boolean bDebugMode) throws Exception
    {
        mActivity = curActivity;
        mUserSystemType = systemType;

        UserSystemBase.LogD("Loading usersystem: " + systemType.name());
        mUserSystem = UserSystemFactory.shareInstance().createByType(systemType);
        mUserSystem.setActivity(mActivity);
        mUserSystem.setDebugMode(bDebugMode);

        if(mUserSystemType != UserSystemType.kUserSystemNone) {
            nativeLoadUserSystem(systemType.ordinal());
        }
    }

    protected static void invokeMainThreadMethod(UserSystemNativeInterface _interface, Bundle args)
    {
        // Shared by all entry points: the request is encoded as the enum ordinal in what and the
        // Bundle, which may be null, in obj, so the work runs later on the handler's thread
        // instead of the caller's.
        Message msg = UserSystemManager.sharedInstance().obtainMessage();
        msg.what = _interface.ordinal();
        msg.obj = args;
        UserSystemManager.sharedInstance().sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Reverses the encoding in invokeMainThreadMethod, so only ordinals produced there are
        // expected.
        UserSystemNativeInterface methodID = UserSystemNativeInterface.values()[msg.what];
        Bundle args = (Bundle)msg.obj;

        try
        {
            switch(methodID)
            {
                // Only the init, update and callFunc cases read args. The others use static fields
                // or nothing, which is why login and similar entry points may post a null Bundle.
                case kUserSystemNativeInit:
                    {
                        String appParamJson = args.getString(KEY_APP_PARAMS);
                        mUserSystem.initSDK(appParamJson);
                    }
                    break;
                case kUserSystemNativeLogin:
                    mUserSystem.login();
                    break;
                case kUserSystemNativeNotifyLoginInfo:
                    mUserSystem.notifyLoginInfo(mRoleInfo);
                    break;
                case kUserSystemNativeLogout:
                    mUserSystem.logout();
                    break;
                case kUserSystemNativePurchase:
                    mUserSystem.purchase(mProductInfo, mUserSystemPayType);
                    break;
                case kUserSystemNativeOpenUserCenter:
                    mUserSystem.openUserCenter();
                    break;
                case kUserSystemNativeUpdate:
                    {
                        String update_address = args.getString(KEY_UPDATE_ADDRESS);
                        mUserSystem.update(update_address);
                    }
                    break;
                case kUserSystemNativePlayVideo:
                    VideoHelper.playVideo(mVideoInfo, mUserSystem.mActivity);
                    break;
                case kUserSystemNativeCall:
                    mUserSystem.nativeCall(mJsonStr);
                    break;
                case kUserSystemCallFunc:
                    NativeCall.callFunc(args.getString(KEY_NATIVE_CALL));
                    break;
                default:
                    Log.e(LOGE_TAG, "unsupported method: " + methodID.name());
                    break;
            }
        } catch (JSONException e)
        {
            // Only JSONException is caught here; it is printed and the request is dropped without
            // any callback.
            e.printStackTrace();
        }
    }

    public static void initSDK(String appParamJson)
    {
        UserSystemBase.LogD("UserSystemManager initSDK appParamJson = " + appParamJson);

        Bundle args = new Bundle();
        args.putString(KEY_APP_PARAMS, appParamJson);
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeInit, args);
    }

    public static void login()
    {
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeLogin, null);
    }

    /**
     * Posts without parsing anything, so the handler passes whatever role info was stored last,
     * possibly null.
     */
    public static void notifyLoginInfo()
    {
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeNotifyLoginInfo, null);
    }

    public static void logout()
    {
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeLogout, null);
    }

    public static boolean hasUserCenter()
    {
        // The null check covers calls made before load.
        return (mUserSystem != null)&&mUserSystem.hasUserCenter();
    }

    public static void openUserCenter()
    {
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeOpenUserCenter, null);
    }

    public static void update(String address)
    {
        Bundle args = new Bundle();
        args.putString(KEY_UPDATE_ADDRESS, address);
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeUpdate, args);
    }

    public static void callSDKFunc(String func)
    {
        Bundle args = new Bundle();
        args.putString(KEY_NATIVE_CALL, func);
        invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemCallFunc, args);
    }

    public static int[] getSupportPayType()
    {
        // The result is always kPayTypeMaxCount.ordinal() long. Slot i holds the ordinal of the
        // i-th supported pay type and the remaining slots hold -1. For example, with two supported
        // types every slot after the first two is -1. With kUserSystemNone, or with an
        // implementation that returns null, every slot is -1.
        UserSystemConfig.UserSystemPayType[] supportType = null;
        if(mUserSystemType != UserSystemType.kUserSystemNone) {
            supportType = mUserSystem.getSupportPayType();
        }

        int types[] = new int[UserSystemConfig.UserSystemPayType.kPayTypeMaxCount.ordinal()];

        for(int i=0; i < UserSystemConfig.UserSystemPayType.kPayTypeMaxCount.ordinal(); i++) {
            if( supportType != null && i<supportType.length) {
                types[i] = supportType[i].ordinal();
            }
            else {
                types[i] = -1;
            }
        }

        return types;
    }
    public static void purchase(String productInfoJson, int payType)
    {
    	try {
    		// payType must be a valid UserSystemPayType ordinal. If the product JSON fails to
    		// parse, a purchase failure is reported to native code at once and no message is
    		// posted.
    		mProductInfo = ProductInfo.parse(productInfoJson);

    		mUserSystemPayType = UserSystemConfig.UserSystemPayType.values()[payType];

    		Bundle args = new Bundle();
    		invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativePurchase, args);
    	} catch (JSONException e)
    	{
    		e.printStackTrace();
    		UserSystemCallback.getInstance().nativeCallback(UserSystemNativeInterface.kUserSystemNativePurchase, UserSystemStatusCode.kUserSystemStatusFail, "Product JSON Error !");
    	}
    }
    
    public static void notifyLoginInfo(String jsonStr)
    {
        try {
            // Stores the role for the kUserSystemNativeNotifyLoginInfo case in handleMessage.
            // Unlike purchase, a parse failure here is only printed and nothing is reported.
            mRoleInfo = ProductInfo.RoleInfo.parse(jsonStr);

            Bundle args = new Bundle();
            invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeNotifyLoginInfo, args);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public static void playVideo(String jsonStr)
    {
    	JSONObject json;
        try {
			// Invalid JSON is dropped silently. A missing action leaves keyinfo empty, which falls
			// through to the video branch.
			json = new JSONObject(jsonStr);
        } catch (JSONException e1)
        {
        	return;
        }
        
        String keyinfo = "";
    	
    	try {
			keyinfo = json.getString("action");
        } catch (JSONException e)
        { }
        
    	try {
    		// The anti and submitExData actions are both forwarded unparsed, as mJsonStr, to the
    		// implementation's nativeCall. Every other action is parsed as MediaInfo and played
    		// through VideoHelper.
    		if(keyinfo.equals("anti")) {	// 防沉迷
    			mJsonStr = jsonStr;
    			
    			Bundle args = new Bundle();
    			invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeCall, args);
    		}else if(keyinfo.equals("submitExData")) {	// uc:提交扩展数据
    			mJsonStr = jsonStr;
    			
    			Bundle args = new Bundle();
    			invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativeCall, args);
    		} else {
    			mVideoInfo = MediaInfo.parse(jsonStr);
    	    	
    	    	Bundle args = new Bundle();
    	    	invokeMainThreadMethod(UserSystemNativeInterface.kUserSystemNativePlayVideo, args);
    		}
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
