/*
 * Feeds AudioHandler from a DataSource of AAC stereo 48000 Hz frames and watches what
 * Robolectric's ShadowAudioTrack reports as written. The tests cover order, pause, release and a
 * stopped session. Frames are plain text, and each played block is expected to read back as the
 * same text.
 */
package com.nortetec.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioHandlerTest {
    private final List<String> played = new CopyOnWriteArrayList<>();
    /**
     * Collects each written block as a string; the list is a CopyOnWriteArrayList because writes
     * come from the decode thread while the test thread reads.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, data, format) -> played.add(new String(data));
    private final DataSource source =
            new DataSource(new Format(MediaFormat.MIMETYPE_AUDIO_AAC, 2, 48000, Collections.emptyList()));
    private final AudioHandler handler = new AudioHandler();

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stop() {
        // ShadowAudioTrack keeps its listeners in a static registry, so this one is removed after
        // each test to keep blocks from leaking into the next.
        handler.release();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private void push(String... frames) {
        for (String frame : frames) {
            source.pushAudioFrame(frame.getBytes());
        }
    }

    private void awaitPlayed(String... frames) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about 2 seconds, then asserts the exact list,
        // so a missing, extra or reordered frame fails.
        for (int i = 0; i < 200 && played.size() < frames.length; i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of(frames), played);
    }

    @Test
    public void pushedFramesArePlayedInOrder() throws Exception {
        handler.start(source);
        push("frame-1", "frame-2", "frame-3");
        awaitPlayed("frame-1", "frame-2", "frame-3");
    }

    @Test
    public void pauseDropsFramesAndResumePlaysAgain() throws Exception {
        handler.start(source);
        handler.pause();
        push("paused");
        // Gives the decode thread time to take and drop the paused frame; after resume only the
        // later frame may be played.
        Thread.sleep(200);
        handler.resume();
        push("resumed");
        awaitPlayed("resumed");
    }

    @Test
    public void releaseEndsDecodingAndPlaysNothing() throws Exception {
        handler.start(source);
        // Finds the decode thread by the name tcpAudioDecode; it must no longer be alive once
        // release returns.
        Thread decoder = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("tcpAudioDecode")).findFirst().get();
        handler.release();
        assertFalse(decoder.isAlive());
        push("late");
        Thread.sleep(200);
        assertTrue(played.isEmpty());
    }

    @Test
    public void stoppedSessionPlaysNothing() throws Exception {
        // Marking the session stopped before start means no pushed frame reaches the track.
        source.commonStates.setStopped(true);
        handler.start(source);
        push("stopped");
        Thread.sleep(200);
        assertTrue(played.isEmpty());
    }
}
