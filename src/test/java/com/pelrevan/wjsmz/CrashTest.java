/*
 * Checks both crash paths against the CrashActivity contract. The host must start CrashActivity
 * with its own PID and the device line, then finish. For a Java crash it must also report to
 * analytics and the game server and kill its process. The later tests start CrashActivity directly
 * to check how it uses the PID, REASON and NATIVE_CRASH extras.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.veltevio.jni.exceptionhandler.CrashActivity;
import com.veltevio.jni.exceptionhandler.NativeCrashHandler;
import com.veltevio.utils.UtilsHelper;

import gameserver.GameServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class CrashTest extends GameTest {
    /**
     * ShadowProcess records kills instead of performing them, and wasKilled checks against this
     * id.
     */
    private static final int PID = android.os.Process.myPid();

    /**
     * Shared checks on the intent the host started: the target class, the PID extra, DEV equal to
     * getDeviceInfo(), and the host finishing.
     */
    private Intent crashActivityStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PID, intent.getIntExtra("PID", 0));
        assertEquals(UtilsHelper.getDeviceInfo(), intent.getStringExtra("DEV"));
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void javaCrashReportsOpensCrashActivityAndKills() throws Exception {
        GameServer server = server();
        server.reports.clear();
        // Calls the installed default handler directly instead of throwing, so the test process
        // survives the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        assertTrue(logs("MobclickAgent").contains("reportError java.lang.RuntimeException: boom"));
        assertTrue(logs("MobclickAgent").toString().contains("onEvent crash {"));
        assertTrue(logs("MobclickAgent").toString().contains("msg=boom"));
        JSONObject report = new JSONObject(server.reports.poll(10, TimeUnit.SECONDS));
        assertEquals("crash", report.getString("type"));
        assertEquals(UtilsHelper.getDeviceInfo(), report.getJSONObject("data").getString("dev"));
        Intent intent = crashActivityStarted();
        // A default of true makes the check fail if the extra is missing; a Java crash must set it
        // to false explicitly.
        assertFalse(intent.getBooleanExtra("NATIVE_CRASH", true));
        assertTrue(logs("MobclickAgent").contains("onKillProcess"));
        assertTrue(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void nativeCrashOpensCrashActivityWithoutKilling() {
        NativeCrashHandler.onNativeCrashed(11);
        Intent intent = crashActivityStarted();
        assertTrue(intent.getBooleanExtra("NATIVE_CRASH", false));
        // The signal arrives as an int but must be passed on as the string "11".
        assertEquals("11", intent.getStringExtra("REASON"));
        // Unlike the Java path, the host is left alive so that CrashActivity can handle the crash.
        assertFalse(ShadowProcess.wasKilled(PID));
    }

    @Test
    public void crashActivityReportsNativeCrashAndKillsBothProcesses() throws Exception {
        Intent intent = new Intent(activity, CrashActivity.class).putExtra("NATIVE_CRASH", true)
                .putExtra("REASON", "11").putExtra("PID", 4242).putExtra("DEV", "dev");
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        // Reporting finishes asynchronously, so the looper runs until the crash event is logged.
        assertTrue(awaitLog("MobclickAgent", "onEvent crash"));
        assertTrue(logs("MobclickAgent").toString().contains("reportError Native crash!Signal=11"));
        assertTrue(logs("MobclickAgent").contains("onKillProcess"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button after a native crash kills the crashed PID as well; idle
        // lets the work posted by the click run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(4242));
        assertTrue(ShadowProcess.wasKilled(PID));
        assertTrue(crash.isFinishing());
    }

    @Test
    public void crashActivityBackKeyAfterJavaCrashKillsOnlyItself() {
        Intent intent = new Intent(activity, CrashActivity.class).putExtra("PID", 4242);
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        crash.onBackPressed();
        assertTrue(crash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(PID));
        // After a Java crash, CrashActivity must leave the crashed PID 4242 alone.
        assertFalse(ShadowProcess.wasKilled(4242));
    }
}
