/*
 * Each play call builds a MediaPlayer, prepares it asynchronously and starts it once prepared.
 * Completion, a player error or a setup exception each release the player through stop before the
 * listener is told. surfaceCreated attaches a player that already exists to the display.
 */
package com.veltevio.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video on its surface with MediaPlayer and tells its listener when playback is done or
 * has failed.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface VideoPlayListener {
        void onPlayDone();

        /**
         * Receives MediaPlayer's what code from onError, or MEDIA_ERROR_UNKNOWN when setting the
         * data source threw.
         */
        void onPlayError(int resId);
    }

    private MediaPlayer mPlayer = null;
    private VideoPlayListener mListener = null;

    public VideoView(Activity activity) {
        super(activity);
        getHolder().addCallback(this);
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        mListener = listener;
    }

    public void play(AssetFileDescriptor afd) {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop runs before the listener, so the player is already released and mPlayer is
                // null when the listener reacts, for instance by calling play again.
                stop();
                if (mListener != null) {
                    mListener.onPlayDone();
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                if (mListener != null) {
                    mListener.onPlayError(what);
                }
                // Returning true marks the error as handled, which keeps MediaPlayer from also
                // calling the completion listener.
                return true;
            }
        });
        try {
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // prepareAsync returns at once; playback begins later in onPrepared.
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            stop();
            if (mListener != null) {
                mListener.onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            // Nulling the field makes a repeated stop a no-op and makes the surface callbacks skip
            // a released player.
            mPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // Detaching the display when the surface goes keeps the player from drawing into a
            // destroyed surface.
            mPlayer.setDisplay(null);
        }
    }
}
