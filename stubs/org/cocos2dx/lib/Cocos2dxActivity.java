/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not in this repo). Its content view
 * is a layout that holds the game's view first, and getGLView() gives that view, whose queue runs
 * the callbacks bound for the game's native side.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxGLSurfaceView sGLView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout frame = new RelativeLayout(this);
        sGLView = new Cocos2dxGLSurfaceView(this);
        // Only the game view goes in; the engine's activity also adds its text field.
        frame.addView(sGLView);
        setContentView(frame);
    }

    public static Cocos2dxGLSurfaceView getGLView() {
        return sGLView;
    }
}
