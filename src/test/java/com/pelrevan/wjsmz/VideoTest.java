/*
 * Plays videos through UserSystemManager.playVideo and checks both the VideoView added over the
 * game layout and the "video 0" results sent to the game. The result is 0 when playback finishes,
 * 1 for a missing file, 2 when a video is already playing, and 3 with the player's error code as
 * desc.
 */
package com.pelrevan.wjsmz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.VideoView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class VideoTest extends GameTest {
    /**
     * Every source gets this media: 1000 ms long with no preparation delay.
     */
    private final ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);

    @Before
    public void knowTheAsset() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
    }

    private ViewGroup gameLayout() {
        // The game layout is the first child of the content view, and a playing video is added as
        // its second child.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int nextResult() throws Exception {
        String call = nextGameCall();
        assertTrue(call.startsWith("video 0 "));
        return new JSONObject(call.substring("video 0 ".length())).getInt("result");
    }

    private void play(String json) {
        UserSystemManager.playVideo(json);
        idle();
    }

    @Test
    public void playsAssetOverTheGameUntilDone() throws Exception {
        play("{\"src\":\"intro.mp4\",\"fullscreen\":\"1\"}");
        assertEquals(2, gameLayout().getChildCount());
        assertTrue(gameLayout().getChildAt(1) instanceof VideoView);
        // Two seconds on the main looper's clock take playback past its 1000 ms end, so completion
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, nextResult());
        assertEquals(1, gameLayout().getChildCount());
    }

    @Test
    public void playerErrorReportsItsCode() throws Exception {
        // The error at 500 ms, with code 100, comes before the 1000 ms end, so no finish result is
        // sent.
        media.scheduleErrorAtOffset(500, 100, 0);
        play("{\"src\":\"intro.mp4\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String call = nextGameCall();
        JSONObject result = new JSONObject(call.substring("video 0 ".length()));
        assertEquals(3, result.getInt("result"));
        assertEquals("100", result.getString("desc"));
        assertEquals(1, gameLayout().getChildCount());
    }

    @Test
    public void busyMissingAndStop() throws Exception {
        play("{\"src\":\"intro.mp4\"}");
        play("{\"src\":\"intro.mp4\"}");
        assertEquals(2, nextResult());
        play("{\"action\":\"stop\"}");
        assertEquals(1, gameLayout().getChildCount());
        play("{\"src\":\"missing.mp4\"}");
        assertEquals(1, nextResult());
    }
}
