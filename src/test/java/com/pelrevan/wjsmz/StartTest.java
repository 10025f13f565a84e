/*
 * Checks what MoShen does on start and on leaving: which user system it selects, the MobclickAgent
 * calls it logs, how it removes a leftover upgrade, and the two dialogs that lead to the process
 * being killed.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.jni.usersystem.uc.UserSystem;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends GameTest {

    @Test
    public void startLoadsUcAnalyticsAndDeletesLeftoverUpgrade() throws Exception {
        // The activity from GameTest's setup is torn down first, so the planted file and
        // preference exist before startGame starts a new one that reads them.
        controller.pause().stop().destroy();
        File leftover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.apk");
        assertTrue(leftover.createNewFile());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MOSHEN_GAME", Context.MODE_PRIVATE);
        prefs.edit().putString("UPDATED_APK_NAME", leftover.getPath()).commit();

        startGame();

        assertTrue(UserSystemManager.sharedInstance().getUserSystem() instanceof UserSystem);
        assertTrue(logs("MobclickAgent").contains("onEvent app_start"));
        assertTrue(logs("MobclickAgent").contains("onResume"));
        assertFalse(leftover.exists());
        // The entry is overwritten with an empty string rather than removed, so a null here would
        // fail.
        assertEquals("", prefs.getString("UPDATED_APK_NAME", null));
        controller.pause().destroy();
        assertTrue(logs("MobclickAgent").contains("onPause"));
        assertTrue(logs("MobclickAgent").contains("onKillProcess"));
    }

    @Test
    public void leavingAsksThenEnds() {
        activity.onBackPressed();
        AlertDialog exitChoice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exitChoice.isShowing());
        exitChoice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button of the exit choice only closes it, and the process lives on.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        activity.onBackClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("魔神", shadowOf(confirm).getTitle().toString());
        // The neutral button of the confirm dialog is the one that ends the process.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Clears the kill from the step above, so the check after quit sees only quit's own kill.
        ShadowProcess.clearKilledProcesses();
        MoShen.quit();
        assertTrue(logs("MobclickAgent").contains("onKillProcess"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
