/*
 * Covers voice recording, playback, upload and download through the static JoyAudioLibJNIWrapper,
 * with each result arriving as a game call. Every test first runs initFromNative against the
 * GameTest server: a token URL and a files URL on its port, and a config holding recTimeOut 30. It
 * also installs a microphone that reads in real time. Recording needs both real time, for the
 * capture thread, and main-looper time, for the game's clock. Playback sends the file's bytes to
 * ShadowAudioTrack listeners.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import joy.audio.JoyAudioLibJNIWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

public class VoiceTest extends GameTest {
    private static final String ROLE = "{\"userid\":\"u1\",\"roleid\":\"9\",\"serverid\":\"s1\",\"rolename\":\"hero\",\"rolelevel\":3}";
    private File dir;

    @Before
    public void initVoice() throws Exception {
        dir = activity.getFilesDir();
        int port = server().port();
        // A microphone gives 16 bytes a millisecond at 8 kHz, 16-bit mono.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size / 16 ms paces reads like a live capture, so 3200 bytes take
                    // 200 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        init("http://127.0.0.1:" + port + "/token", port);
    }

    @After
    public void quiet() {
        // The source is set statically, so it is cleared before other tests run.
        ShadowAudioRecord.clearSource();
    }

    private static void init(String tokenUrl, int port) {
        JoyAudioLibJNIWrapper.initFromNative(tokenUrl, "http://127.0.0.1:" + port + "/files/",
                "{\"app\":\"1.0\",\"agent\":\"uc\",\"recTimeOut\":30}", "uc");
        // Lets work posted by init run before a test uses the library.
        idle();
    }

    private String record(String name, long millis) throws Exception {
        assertTrue(JoyAudioLibJNIWrapper.startRecord("{\"dir\":\"" + dir + "/\",\"name\":\"" + name + "\"}"));
        idle();
        // The game's clock under Robolectric moves only with the main looper's.
        Thread.sleep(millis);
        // Both clocks move by the same amount, so 1500 ms gives a duration of '1' and 300 ms is
        // refused as too short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        JoyAudioLibJNIWrapper.stopRecord();
        return nextGameCall();
    }

    @Test
    public void recordWritesTheVoiceFile() throws Exception {
        assertEquals("record true {'name':'v1', 'dur':'1', 'msg':''}", record("v1", 1500));
        assertTrue(new File(dir, "v1").length() > 0);
        assertEquals("record false tooshort", record("v2", 300));
        assertFalse(JoyAudioLibJNIWrapper.startRecord("not json"));
    }

    @Test
    public void playSendsTheRecordingToTheSpeaker() throws Exception {
        record("v1", 1200);
        File voice = new File(dir, "v1");
        // With no audio output the track cannot be made; playback ends in error and can start again.
        ShadowAudioTrack.setMinBufferSize(0);
        assertTrue(JoyAudioLibJNIWrapper.startPlay(voice.getPath()));
        assertEquals("play false error", nextGameCall());
        ShadowAudioTrack.setMinBufferSize(1024);
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        assertTrue(JoyAudioLibJNIWrapper.startPlay(voice.getPath()));
        idle();
        assertEquals("play true end", nextGameCall());
        // The listener counted every byte written, so the whole file's length reached the track.
        assertEquals(voice.length(), played.get());

        CountDownLatch playing = new CountDownLatch(1);
        ShadowAudioTrack.OnAudioDataWrittenListener slowSpeaker = (track, data, format) -> {
            playing.countDown();
            try {
                // Sleeping data.length / 16 ms keeps playback going long enough for stopPlay to
                // interrupt it, and the latch makes stopPlay come after playback began.
                Thread.sleep(data.length / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        ShadowAudioTrack.addAudioDataListener(slowSpeaker);
        JoyAudioLibJNIWrapper.startPlay(voice.getPath());
        idle();
        assertTrue(playing.await(5, TimeUnit.SECONDS));
        JoyAudioLibJNIWrapper.stopPlay();
        assertEquals("play true stop", nextGameCall());
        // Listeners are registered statically, so both are removed before other tests run.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioTrack.removeAudioDataListener(slowSpeaker);
    }

    private static String upload(File file, String reqId) throws Exception {
        // The JSON names the request id echoed in the result, the server and bucket, the storage
        // key, the type, and the duration and name returned on success.
        assertTrue(JoyAudioLibJNIWrapper.uploadVoiceFile(file.getPath(), "{\"reqid\":\"" + reqId + "\",\"host\":\"127.0.0.1:"
                + server().port() + "\",\"bucket\":\"voice\",\"key\":\"v/" + reqId + ".amr\",\"type\":\"audio/amr\","
                + "\"dur\":2,\"filename\":\"v1\"}", ROLE));
        return nextGameCall();
    }

    @Test
    public void uploadStoresTheFileOnTheServer() throws Exception {
        File voice = new File(dir, "up");
        Files.write(voice.toPath(), new byte[] { 1, 2, 3, 4 });
        assertEquals("upload r1 0 {'key':'v/r1.amr', 'dur':'2', 'name':'v1'}", upload(voice, "r1"));
        assertEquals("upload r2 -6 文件不存在", upload(new File(dir, "none"), "r2"));
        File empty = new File(dir, "empty");
        assertTrue(empty.createNewFile());
        assertEquals("upload r3 -7 语音数据为空", upload(empty, "r3"));

        // Reinitialized with a token URL on port 1, where no server answers, while files stay on
        // the test server; the upload then fails as a network error, code -3.
        init("http://127.0.0.1:1/token", server().port());
        assertEquals("upload r4 -3 网络请求失败", upload(voice, "r4"));
    }

    @Test
    public void downloadSavesTheServersFile() throws Exception {
        File voice = new File(dir, "up");
        Files.write(voice.toPath(), new byte[] { 5, 6, 7 });
        upload(voice, "d1");
        File local = new File(dir, "down");
        // The key's trailing newline does not stop it from finding the file stored under v/d1.amr.
        assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile("j1", local.getPath(), "v/d1.amr\n", ROLE));
        assertEquals("download j1 0 " + local.getPath(), nextGameCall());
        assertArrayEquals(new byte[] { 5, 6, 7 }, Files.readAllBytes(local.toPath()));

        JoyAudioLibJNIWrapper.downloadVoiceFile("j2", local.getPath(), "v/none.amr", ROLE);
        // A key that was never uploaded gives code -4.
        assertTrue(nextGameCall().startsWith("download j2 -4 "));
    }
}
