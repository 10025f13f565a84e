/*
 * Before each test, empties the game queue, registers the daemon binder and brings a fresh MoShen
 * activity through its lifecycle. Shadows swap the native methods of the user system, voice,
 * engine and push classes for recorders. Each recorder appends a line to the game queue, so tests
 * read calls into the native side with nextGameCall. The helpers idle the main looper so that work
 * posted to it runs before assertions.
 */
package com.pelrevan.wjsmz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.veltevio.jni.notification.FRPushNotificationCenter;
import com.veltevio.jni.service.DeamonService;
import com.veltevio.jni.usersystem.UserSystemCallback;

import gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import joy.audio.JoyAudioLibJNIWrapper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MoShen as the host does, with the daemon's binder registered, and records what the Java
 * side hands the game's native half.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameTest.ShadowUserSystemCallback.class, GameTest.ShadowVoice.class,
        GameTest.ShadowEngine.class, GameTest.ShadowPush.class })
public abstract class GameTest {
    /** Each call into the game's native side, as "method args". */
    public static final BlockingQueue<String> game = new LinkedBlockingQueue<>();
    // One server serves the whole JVM; it is created on first use and never closed, since its port
    // can be bound only once.
    private static GameServer sServer = null;

    protected ActivityController<MoShen> controller;
    protected MoShen activity;

    /** Robolectric binds services only to a binder that is registered with it, as the system would. */
    static void registerDeamon() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DeamonService.class);
        // A real DeamonService is created so that the host's bind receives its genuine binder and
        // the report path runs unmodified.
        DeamonService service = Robolectric.buildService(DeamonService.class).create().get();
        // The binder is registered before the activity is built, so a bind made while the activity
        // starts already finds it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DeamonService.class), service.onBind(intent));
    }

    @Before
    public void startGame() {
        // The queue is static and shared, so stale calls from the previous test are dropped first.
        game.clear();
        registerDeamon();
        // setup() drives the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MoShen.class).setup();
        activity = controller.get();
    }

    /** The stand-in game server, on the port that the daemon's report address names. */
    protected static synchronized GameServer server() throws IOException {
        if (sServer == null) {
            sServer = new GameServer(8090);
        }
        return sServer;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next call into the game, running the main looper while it waits. */
    protected static String nextGameCall() throws InterruptedException {
        // 200 rounds of 50 ms polls bound the wait at about ten seconds; the looper is idled each
        // round in case a recorded call waits on main-looper work.
        for (int i = 0; i < 200; i++) {
            idle();
            String call = game.poll(50, TimeUnit.MILLISECONDS);
            if (call != null) {
                return call;
            }
        }
        // Null means that no call arrived in time.
        return null;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Collects every message logged under the tag so far, so assertions match any earlier
        // line, not only the latest.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping between rounds gives worker threads, such as the daemon's report thread,
            // time to finish.
            Thread.sleep(50);
        }
        return false;
    }

    /** Runs the main looper until a message logged under the tag holds the text. */
    protected static boolean awaitLog(String tag, String text) throws InterruptedException {
        // Matches a substring of any message, so "onEvent crash" also matches "onEvent crash {…}".
        return await(() -> logs(tag).stream().anyMatch(message -> message.contains(text)));
    }

    // Each recorder writes its name and arguments joined by single spaces; e.g. a login callback
    // with 0 and "ok" records "login 0 ok".
    @Implements(UserSystemCallback.class)
    public static class ShadowUserSystemCallback {
        @Implementation
        protected void nativeLoginCallback(int code, String message) {
            game.add("login " + code + " " + message);
        }

        @Implementation
        protected void nativePurchaseCallback(int code, String message) {
            game.add("purchase " + code + " " + message);
        }

        @Implementation
        protected void nativePlayVideoCallback(int code, String message) {
            game.add("video " + code + " " + message);
        }
    }

    @Implements(JoyAudioLibJNIWrapper.class)
    public static class ShadowVoice {
        @Implementation
        protected static void nativeRecordStatusNotify(boolean recOK, String reason) {
            game.add("record " + recOK + " " + reason);
        }

        @Implementation
        protected static void nativePlayStatusNotify(boolean playOK, String reason) {
            game.add("play " + playOK + " " + reason);
        }

        @Implementation
        protected static void nativeUploadStatusNotify(String reqID, int retCode, String msg) {
            game.add("upload " + reqID + " " + retCode + " " + msg);
        }

        @Implementation
        protected static void nativeDownloadStatusNotify(String journal, int retCode, String msg) {
            game.add("download " + journal + " " + retCode + " " + msg);
        }
    }

    @Implements(Cocos2dxHelper.class)
    public static class ShadowEngine {
        @Implementation
        protected static void nativeSetEditTextDialogResult(byte[] bytes) {
            // The bytes are decoded as UTF-8 so that tests compare plain text; e.g. a result of
            // "abc" is recorded as "text abc".
            game.add("text " + new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    @Implements(FRPushNotificationCenter.class)
    public static class ShadowPush {
        @Implementation
        protected static void nativePushNotification() {
            // The method takes no arguments, so the recorded line is the bare name.
            game.add("pushNotification");
        }
    }
}
