/*
 * Plays a video from the app's assets in a view added to the activity's first content child, and
 * reports outcomes to native code as JSON through UserSystemCallback. playVideo treats any action
 * other than "play" as a stop, which removes the current view. A "play" call is refused while a
 * view exists; otherwise it opens the asset, sizes and adds a view, and leaves removal and the
 * outcome report to the view's listener. The static mVideoView marks the single active player, and
 * mActivity keeps the activity for the listener callbacks that fire later.
 */
package com.veltevio.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltevio.jni.usersystem.MediaInfo;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class VideoHelper {

    /**
     * These codes fill the "result" field of the JSON sent to native code.
     */
    public static final int VIDEO_PLAY_COMPLETE = 0;
    public static final int VIDEO_PLAY_SRC_NOT_FOUND = 1;
    public static final int VIDEO_PLAY_NOT_COMPLETE = 2;
    public static final int VIDEO_PLAY_PLAY_ERROR = 3;

    private static Activity mActivity = null;
    private static VideoView mVideoView = null;
    /**
     * Returns true when a stop was handled or playback started. It returns false when a video is
     * already playing or the asset is missing, and each of those also sends a callback.
     */
    public static boolean playVideo(MediaInfo video, Activity activity){
        boolean ret = false;
        System.err.println("=================== VideoHelper::playVideo(): act=" + video.action + "  path=" + video.filePath);
        mActivity = activity;
        // The first child of android.R.id.content must be a ViewGroup, or the cast fails.
        ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
        ViewGroup viewList = (ViewGroup)contentParent.getChildAt(0);
        // A stop with nothing playing still returns true, and stopping sends no callback.
        if (!video.action.equals("play")) {
            if (mVideoView != null) {
                mVideoView.stop();
                viewList.removeView(mVideoView);
                mVideoView = null;
            }
            ret =  true;
        } else {
            // Only one video plays at a time: a second play request reports NOT_COMPLETE and
            // leaves the current one playing.
            if (mVideoView != null) {
                nativeCallback(VIDEO_PLAY_NOT_COMPLETE, "");
                return false;
            }
            AssetFileDescriptor afd = null;
            try {
                // The path is resolved inside the app's assets, and a failure to open it reports
                // SRC_NOT_FOUND.
                afd = mActivity.getAssets().openFd(video.filePath);
            } catch (IOException e) {
                e.printStackTrace();
                nativeCallback(VIDEO_PLAY_SRC_NOT_FOUND, "");
                return false;
            }
            mVideoView = new VideoView(mActivity);
            RelativeLayout.LayoutParams paramsVideo = null;
            if (video.fullScreen) {
                paramsVideo = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // When not full screen, the height is 70% of the shorter screen side: a 1920x1080
                // display gives a view 756 pixels tall that spans the full width.
                int w = displayMetrics.widthPixels < displayMetrics.heightPixels ?   displayMetrics.widthPixels :  displayMetrics.heightPixels;
                paramsVideo = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, (int) (w*0.7));
            }
            paramsVideo.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mVideoView.setZOrderOnTop(true);
            setOtherViewVisibility(viewList, false);
            viewList.addView(mVideoView,paramsVideo);
            // Both listener paths remove the view and clear mVideoView so the next play is
            // accepted. A finished video reports the current time in milliseconds as desc, and an
            // error reports resId.
            mVideoView.setVideoPlayListener(new VideoView.VideoPlayListener() {
                @Override
                public void onPlayDone() {
                    // The container is looked up again because this callback runs after playVideo
                    // has returned.
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    ViewGroup viewList = (ViewGroup)contentParent.getChildAt(0);
                    viewList.removeView(mVideoView);
                    mVideoView = null;
                    setOtherViewVisibility(viewList, true);
                    VideoHelper.nativeCallback(VIDEO_PLAY_COMPLETE, new Date().getTime()+"");
                }

                @Override
                public void onPlayError(int resId) {
                    ViewGroup contentParent = mActivity.findViewById(android.R.id.content);
                    ViewGroup viewList = (ViewGroup)contentParent.getChildAt(0);
                    viewList.removeView(mVideoView);
                    mVideoView = null;
                    setOtherViewVisibility(viewList, true);
                    VideoHelper.nativeCallback(VIDEO_PLAY_PLAY_ERROR, resId+"");
                }
            });
            // afd is never null here, because a failed openFd has already returned.
            if (afd != null)
                mVideoView.play(afd);
            ret = true;
        }
        return ret;
    }


    /**
     * The finally block sends the callback on every path, even after the catch returns. The status
     * is always kUserSystemStatusSuccess, and the outcome is carried only in "result": a missing
     * asset sends {"result":1,"desc":"","param1":"","param2":""}.
     */
    private static void nativeCallback(int result, String desc) {
        UserSystemConfig.UserSystemStatusCode statusCode = null;
        JSONObject nativeJson = new JSONObject();
        try {
            statusCode = UserSystemConfig.UserSystemStatusCode.kUserSystemStatusSuccess;
            nativeJson.put("result", result);
            nativeJson.put("desc", desc);
            nativeJson.put("param1", "");
            nativeJson.put("param2", "");
        } catch(Exception e) {
            e.printStackTrace();
            return;
        } finally {
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.UserSystemNativeInterface.kUserSystemNativePlayVideo, statusCode, nativeJson.toString());
        }
    }

    private static void setOtherViewVisibility(ViewGroup parentView , boolean bVisible) {
        int count = parentView.getChildCount();
        for(int i=0; i<count; i++) {
            parentView.getChildAt(i);
        }
    }
}
