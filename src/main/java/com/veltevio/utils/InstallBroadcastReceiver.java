/*
 * Deletes the downloaded update file once the system reports that this app's own package was
 * added, then clears the stored path. The path is the one DownloadHelper saved under the shared
 * preference key before downloading.
 */
package com.veltevio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

public class InstallBroadcastReceiver extends BroadcastReceiver implements Constan {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
            String installedPackage = intent.getDataString();
            String frPackageName = context.getApplicationInfo().packageName;
            Log.i("ccm", "the install packageTag is " + installedPackage + " | the application package name is " + frPackageName);
            // The data string has the form "package:" plus the package name, so installs of other
            // apps are ignored.
            if(installedPackage.equals("package:" + frPackageName)){// 安装的是本游戏
               SharedPreferences frPreferences = 
                               context.getSharedPreferences(Constan.KEY_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
               String downloadFilePath =   frPreferences.getString(Constan.KEY_SHARED_PREFERENCE_UPDATED_APK_NAME, ""); 
               File downloadFile = new File(downloadFilePath);
               if(downloadFile.exists()){
                   downloadFile.delete();
               }
               // Clearing the key means a later install event does not act again on a file that
               // has already been removed.
               frPreferences.edit().putString(Constan.KEY_SHARED_PREFERENCE_UPDATED_APK_NAME, "").commit();
            }
        }
    }
}
