/*
 * Runs the self-update flow: downloadAndInstallApk asks the user through a dialog, startUpdate
 * downloads on a worker thread, and installApk checks the signature and opens the system package
 * installer. All UI work goes through one static Handler created in initFromJava. That handler
 * shows the prompt, creates and updates the progress dialog, and shows error toasts, and both the
 * worker thread and DownloadHelper post messages to it. initFromJava must run first, on a thread
 * with a Looper, because every other method uses the handler and mContext it sets.
 */
package com.veltevio.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UpdateHelper{

    /**
     * One progress dialog shared by all calls, and replaced each time createProgressDialog runs.
     */
    private static ProgressDialog pd = null;
    private static Context mContext = null;
    private static final int MSG_TYPE_CREATE_PROGRESS = 0;
    /**
     * Codes 1 and 2 must equal DownloadHelper's SET_MAX and UPDATE_VALUE constants, because that
     * class posts its own codes to this handler.
     */
    private static final int MSG_TYPE_SET_MAX = 1;
    private static final int MSG_TYPE_UPDATE_VALUE = 2;
    private static final int MSG_TYPE_SHOW_UPDATE_HINT = 3;
    private static final int MSG_TYPE_SHOW_TOAST_HINT = 4;
    private static final int MSG_TYPE_DISMISS_PROGRESS = 5;
    private static Handler sProgressHandler = null;

    public static void initFromJava(Context context) {
        mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so every dialog and toast
        // below runs on that thread.
        sProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_TYPE_CREATE_PROGRESS:
                    createProgressDialog();
                    break;
                case MSG_TYPE_SET_MAX:
                    setMaxProgress(msg.arg1);
                    break;
                case MSG_TYPE_UPDATE_VALUE:
                    updateProgress(msg.arg1);
                    break;
                case MSG_TYPE_SHOW_UPDATE_HINT:
                    // The builder arrives in msg.obj, so the dialog is shown on the handler's
                    // thread wherever downloadAndInstallApk was called.
                    AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
                    builder.show();
                    break;
                // This case expects pd to exist, which holds in startUpdate because the create
                // message is queued before any error can be sent.
                case MSG_TYPE_SHOW_TOAST_HINT:
                    Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    break;
                case MSG_TYPE_DISMISS_PROGRESS:
                    pd.dismiss();
                    break;
                default:
                    break;
                }

            }
        };
    }

    public static void createProgressDialog() {
        pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle(mContext.getApplicationInfo().name);
        // The KB label matches the values set below, which are bytes divided by 1024.
        pd.setMessage("正在更新..(KB)");
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.show();
    }

    public static void setMaxProgress(int max) {
        if (pd == null) {
            createProgressDialog();
        }
        // Integer division turns bytes into KB: 1,500,000 bytes gives a maximum of 1464, and an
        // unknown length of -1 gives 0.
        pd.setMax(max / 1024);// 设置进度条的最大值
    }

    public static void updateProgress(int progress) {
        if (pd == null) {
            createProgressDialog();
        }
        // The same scaling applies here: 2048 bytes shows as 2.
        pd.setProgress(progress / 1024);
    }

    public static void startUpdate(final String apkURL, final String savedPath){
        new Thread(){
            public void run() {
                Message msg = new Message();
                // The create message is queued before the download begins, so the dialog exists
                // before the SET_MAX and UPDATE messages that follow it.
                msg.what = MSG_TYPE_CREATE_PROGRESS;
                sProgressHandler.sendMessage(msg);
                try {
                    DownloadHelper downloadHelper = new DownloadHelper(mContext, apkURL, savedPath,sProgressHandler);
                    File file = downloadHelper.startDownload(true);
                    // installApk then runs on this worker thread, after the dismiss message is
                    // posted.
                    sleep(100);
                    sProgressHandler.sendEmptyMessage(MSG_TYPE_DISMISS_PROGRESS);
                    installApk(file.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = new Message();
                    msg.what = MSG_TYPE_SHOW_TOAST_HINT;
                    msg.obj = "更新出现错误,请检查网络环境和SD卡容量!";
                    sProgressHandler.sendMessage(msg);
                }
                
            };
        }.start();
    }
    
    public static void downloadAndInstallApk(final String apkURL) {// 从下载网站下载安装文件
        // The name is the text after the last slash, so a URL ending in /a/game.apk gives
        // game.apk.
        String fileName = apkURL.substring(apkURL.lastIndexOf("/") + 1);
        // DownloadHelper later puts the external storage root in front of this path unless it
        // already starts with it.
        final String savedPath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + fileName;

        Log.e("cocos2d-x debug", "savedPath = " + savedPath);
        
        AlertDialog.Builder builder = 
                            new AlertDialog.Builder(mContext)
                        .setTitle("游戏").setMessage("检测到新版本客户端"+"\n"+"点击确定开始下载"+"\n"+"(建议在WIFI环境下进行下载)")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                startUpdate(apkURL, savedPath);
                            }
                        });
        // Because the dialog cannot be cancelled, it closes only through its single confirm
        // button, which starts the update.
        builder.setCancelable(false);
        Message msg = new Message();
        msg.what = MSG_TYPE_SHOW_UPDATE_HINT;
        msg.obj = builder;
        sProgressHandler.sendMessage(msg);
    }

    public static void installApk(String filepath) throws Exception {
        File file = new File(filepath);
        // The signature check comes before the intent, so a rejected file never reaches the
        // installer and the exception goes to the caller.
        if (file.exists()) {
            checkSignedLikeThisApp(filepath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
         } else {
             Toast.makeText(mContext, "找不到目标apk文件!安装失败", Toast.LENGTH_LONG).show();
         }
    }

    /** Refuses an archive that is not this game signed with this game's certificates. */
    private static void checkSignedLikeThisApp(String filepath) throws Exception {
        PackageManager pm = mContext.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse, and that case is refused
        // below.
        PackageInfo apk = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
        PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        // Arrays.equals compares the two signature arrays in order, element by element. A
        // different package name, missing signatures on this app, or any difference in count or
        // order causes a rejection.
        if (apk == null || !self.packageName.equals(apk.packageName) || self.signatures == null
                || !Arrays.equals(self.signatures, apk.signatures)) {
            throw new Exception("The update is not signed like this game: " + filepath);
        }
    }
}
