/*
 * Tests the in-app update: UserSystemManager.update shows a hint, and its positive button starts a
 * download shown in a ProgressDialog. The download is saved to external storage, its signatures
 * are compared with the installed package's, and a view intent starts the installer. Any failure
 * ends in an error toast. A local HttpServer answers /game.apk with 3000 zero bytes.
 * InstallBroadcastReceiver deletes the recorded download once the app's own package is added.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.InstallBroadcastReceiver;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends GameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MOSHEN_GAME", Context.MODE_PRIVATE);
    private HttpServer apkServer;

    @Before
    public void serveApk() throws Exception {
        // Port 0 takes a free port, read back through getAddress when the URL is built; backlog 0
        // leaves the system default.
        apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        apkServer.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, 3000);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[3000]);
            }
        });
        apkServer.start();
    }

    @After
    public void stopServer() {
        apkServer.stop(0);
    }

    private ProgressDialog updateAndConfirm(String file) throws InterruptedException {
        UserSystemManager.update("http://127.0.0.1:" + apkServer.getAddress().getPort() + "/" + file);
        idle();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        hint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog appears some time after the click, so await polls until the latest
        // dialog is no longer the hint; the cast fails if a different kind of dialog shows up.
        await(() -> ShadowDialog.getLatestDialog() != hint);
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** Robolectric reads no archive's certificates, so its package manager is told what the download holds. */
    private File signedDownload(byte signer) {
        Signature[] ours = { new Signature(new byte[] { 1 }) };
        // The installed package gets signature bytes {1}, so a download whose signer is also 1
        // passes the check and a signer of 2 fails it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = ours;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] { new Signature(new byte[] { signer }) };
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        // Archive info is keyed by path, so this must be the external-storage path the update
        // saves to.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        return apk;
    }

    /** The update ends in the error toast with the progress closed. */
    private static void assertUpdateFailed(ProgressDialog progress) throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("更新出现错误,请检查网络环境和SD卡容量!", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void downloadsToStorageThenAsksToInstall() throws Exception {
        // Storage is mounted so the download has somewhere to go;
        // failureShowsToastAndClosesProgress runs the same update without this and without
        // signatures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = signedDownload((byte) 1);
        ProgressDialog progress = updateAndConfirm("game.apk");
        Intent[] started = { null };
        // getNextStartedActivity removes the intent it returns, so the one that ended the wait is
        // kept in the array for the checks below.
        assertTrue(await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        Intent install = started[0];
        // Lets the progress dialog's dismissal, posted to the main looper, run before the dialog
        // is checked.
        idle();
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(3000, apk.length());
        // The path is recorded so the download can be deleted after installation.
        assertEquals(apk.getPath(), prefs.getString("UPDATED_APK_NAME", ""));
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());

        signedDownload((byte) 2);
        assertUpdateFailed(updateAndConfirm("game.apk"));
        // A signer mismatch starts no installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failureShowsToastAndClosesProgress() throws Exception {
        assertUpdateFailed(updateAndConfirm("game.apk"));
    }

    @Test
    public void installedPackageDeletesTheDownload() throws Exception {
        File apk = new File(app.getFilesDir(), "game.apk");
        assertTrue(apk.createNewFile());
        prefs.edit().putString("UPDATED_APK_NAME", apk.getPath()).commit();
        // Robolectric drops the data scheme of a manifest receiver's filter, so the system's delivery is done here.
        InstallBroadcastReceiver receiver = new InstallBroadcastReceiver();
        // A package other than the app's leaves the file alone; only the app's own package deletes
        // it and clears the entry to an empty string.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:other.game")));
        assertTrue(apk.exists());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        assertFalse(apk.exists());
        assertEquals("", prefs.getString("UPDATED_APK_NAME", null));
    }
}
