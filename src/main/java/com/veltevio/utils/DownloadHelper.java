/*
 * Downloads one URL into a file under external storage on the calling thread, and blocks on
 * network I/O, so it is run off the main thread, as UpdateHelper does. Before downloading,
 * startDownload stores the target path in shared preferences, where InstallBroadcastReceiver later
 * finds the file to delete it. Progress goes to the supplied Handler as messages: code 1 carries
 * the content length and code 2 the running byte total, both in arg1.
 */
package com.veltevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper implements Constan {

    String mURL = null;
    String mSavePath = null;
    Context mContext = null;
    Handler mProgressHandler = null;

    public static int DOWNLOAD_MSG_TYPE_SET_MAX = 1;
    public static int DOWNLOAD_MSG_TYPE_UPDATE_VALUE = 2;

    public DownloadHelper(Context context,
                          String URL,
                          String savePath,
                          Handler progressHandler){
        mURL = URL;
        mContext = context;
        mSavePath = savePath;
        mProgressHandler = progressHandler;
    }

    public File startDownload(boolean wifiOnly) throws Exception{

        File file;
        SharedPreferences frPreferences =  mContext.getSharedPreferences(Constan.KEY_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Any storage state other than mounted throws before any path is stored or any connection
        // is made.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            throw new Exception("NO ENOUGH SPACE!");
        }
        String externalPath = Environment.getExternalStorageDirectory().toString();
        String filePath;
        // With an external root of /storage/emulated/0, a savePath of /storage/emulated/0/x.apk is
        // used as is, while game/x.apk becomes /storage/emulated/0/game/x.apk.
        if (mSavePath.startsWith(externalPath)){
            filePath = mSavePath;
        } else {
            filePath = externalPath + "/" + mSavePath;
        }
        // The path is stored before the download so the install receiver can find the file; commit
        // writes it synchronously.
        frPreferences.edit().putString(Constan.KEY_SHARED_PREFERENCE_UPDATED_APK_NAME, filePath).commit();
        Log.e("cocos2d-x debug","startDownload to filePath: " + filePath);
        file = new File(filePath);
        URL url = new URL(mURL);
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        conn.setConnectTimeout(5 * 1000);
        // Removing an earlier file at this path means the download always starts from an empty
        // file.
        if(file.exists()){
            file.delete();
        }
        // getContentLength returns -1 when the server sends no length, and that value is forwarded
        // unchanged as the maximum.
        int connectFileSize = conn.getContentLength();
        Log.e("cocos2d-x debug", "connectFileSize = " + connectFileSize);
        sendMessage(DOWNLOAD_MSG_TYPE_SET_MAX, connectFileSize);
        InputStream is = conn.getInputStream();
        FileOutputStream fos= new FileOutputStream(file);
        BufferedInputStream bis= new BufferedInputStream(is);
        byte[] buffer= new byte[1024];
        int len;
        int total=0;
        try {
            // Each read of up to 1024 bytes posts the cumulative total: reads of 1024 and then 512
            // bytes post 1024 and then 1536.
            while( (len= bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
                sendMessage(DOWNLOAD_MSG_TYPE_UPDATE_VALUE, total);
            }
        } finally {
            fos.close();
            bis.close();
            is.close();
        }
        return file;
    }

    /**
     * The value travels in arg1, and the handler must have been supplied, because it is used here
     * without a check.
     */
    private void sendMessage(int type, int value){
        Message msg = mProgressHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = value;
        mProgressHandler.sendMessage(msg);
    }

}
