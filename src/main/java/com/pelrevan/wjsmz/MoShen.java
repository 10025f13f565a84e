/*
 * Game activity that loads native code when the class is first used. On creation it stores itself
 * as a static context, loads the UC user system, registers the application singleton with
 * Cocos2dxHelper and deletes any downloaded update package recorded in shared preferences. A back
 * press hands over to the UC SDK exit flow, and the static quit() reports the process kill to the
 * analyzer before ending the process.
 */
package com.pelrevan.wjsmz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.veltevio.BaseActivity;
import com.veltevio.jni.analyze.ext.AnalyzerManager;
import com.veltevio.jni.loader.NativeLoader;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.Constan;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MoShen extends BaseActivity implements Constan{

    static Context sCtx = null;
    static {
        NativeLoader.loadNative();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The static quit() reads sCtx because it has no instance of its own, so the field must be
        // set here.
        sCtx = this;

		super.onCreate(savedInstanceState);

        try {
            // A failure to load the user system is only printed, and start-up continues with the
            // steps below.
            UserSystemManager.sharedInstance().load(this, UserSystemConfig.UserSystemType.kUserSystemUC, false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        Cocos2dxHelper.setFDelegate(MSApplication.sharedApplication());

        checkInstalledAPK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onBackPressed() {
        UCGameSDK.defaultSDK().exitSDK(this, new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String msg) {
                // -703: exit dialog shown; -702: exit dialog could not be shown, quit directly
                if (-703 == code) {
                } else if (-702 == code) {
                    System.exit(0);
                }
            }
        });
    }

    public static void quit() {
        // sCtx is null until onCreate has run, so calling quit() earlier passes null to the
        // analyzer.
        AnalyzerManager.getAnalyzer().onKillProcess(sCtx);

        Cocos2dxHelper.terminateProcess();
    }

    public void checkInstalledAPK() {
        SharedPreferences frPreferences = getSharedPreferences(KEY_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // 删除下载的升级包
        String downloadFilePath  = frPreferences.getString(KEY_SHARED_PREFERENCE_UPDATED_APK_NAME, "");
        File downloadFile = new File(downloadFilePath);
        // The path comes from the preferences, and exists() guards the delete so that a file
        // removed earlier does not matter.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        // The recorded path is cleared whether or not a file was deleted, so each recorded
        // download is handled once; commit writes synchronously.
        frPreferences.edit().putString(KEY_SHARED_PREFERENCE_UPDATED_APK_NAME, "").commit();
    }
}
