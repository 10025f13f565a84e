/*
 * Stand-in for the engine's GL view. It renders nothing; queueEvent runs each event in order on
 * one thread of its own, as the engine's render thread would.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    /**
     * One thread is shared by all views, unlike GLSurfaceView, which gives each view its own
     * render thread.
     */
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable event) {
        sGLThread.execute(event);
    }
}
