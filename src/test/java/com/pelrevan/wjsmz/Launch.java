/*
 * Starts MoShen once under Robolectric after planting an upgrade file and its UPDATED_APK_NAME
 * preference. It then prints, rather than asserts, what the start left behind: the running
 * activity and application classes, the user system UserSystemManager chose, whether the file is
 * gone and what the preference now holds.
 */
package com.pelrevan.wjsmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.veltevio.jni.usersystem.UserSystemManager;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the app from its manifest and runs the real MoShen (create, start,
 * resume), then finishes it. The log, stand-ins' calls included, goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws IOException {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // An upgrade package left by an earlier run's update, which the start deletes.
        File leftover = new File(app.getFilesDir(), "game-upgrade.apk");
        leftover.createNewFile();
        SharedPreferences prefs = app.getSharedPreferences("MOSHEN_GAME", Context.MODE_PRIVATE);
        // commit writes synchronously, so the path is stored before MoShen's create can read it.
        prefs.edit().putString("UPDATED_APK_NAME", leftover.getPath()).commit();

        // Runs before buildActivity, so whatever GameTest.registerDeamon sets up is already in
        // place when create runs.
        GameTest.registerDeamon();
        ActivityController<MoShen> controller = Robolectric.buildActivity(MoShen.class).create().start().resume();
        // Runs the messages that create, start and resume posted to the main looper, so the lines
        // printed below see their effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started: " + controller.get().getClass().getName() + " in "
                + app.getClass().getName() + ", user system: "
                + UserSystemManager.sharedInstance().getUserSystem().getClass().getName());
        System.out.println("leftover upgrade deleted: " + !leftover.exists() + ", UPDATED_APK_NAME=\""
                + prefs.getString("UPDATED_APK_NAME", null) + "\"");
        // After destroy, isDestroyed prints true only if the whole shutdown path ran.
        controller.pause().stop().destroy();
        System.out.println("finished: " + controller.get().isDestroyed());
    }
}
