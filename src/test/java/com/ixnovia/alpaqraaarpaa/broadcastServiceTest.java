/*
 * Robolectric tests for broadcastService on its own, with no screen attached. Commands arrive as
 * start intents or direct method calls, and the main looper is idled to let entries finish or
 * loops fire. Each entry's audio id equals its index, so the loaded source id names the entry
 * directly. The tests cover stepping with wrap-around, automatic advance with and without shuffle,
 * audio focus handling, an A-B loop, teardown and time formatting.
 */
package com.ixnovia.alpaqraaarpaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class broadcastServiceTest {

    ServiceController<broadcastService> controller;
    broadcastService service;
    ShadowLooper looper;

    /** Eight entries whose audio id is their index, each 10 s long; entry 0 is playing. */
    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        controller = Robolectric.buildService(broadcastService.class).create().startCommand(0, 0);
        service = controller.get();
        looper = shadowOf(Looper.getMainLooper());
        ArrayList<itemClass> al = new ArrayList<itemClass>();
        for (int i = 0; i < 8; i++) {
            al.add(new itemClass("Entry " + i, i));
        }
        service.setAl(al);
        service.getPosition(0);
    }

    @Test
    public void nextPreviousAndStopCommands() {
        // Each command uses a new start id. PREVIOUS from 0 wraps to 7, and NEXT from 7 wraps to
        // 0.
        controller.withIntent(new Intent("com.example.challenge.shafee2.NEXT")).startCommand(0, 1);
        assertEquals(1, shadowOf(service.mp).getSourceResId());
        controller.withIntent(new Intent("com.example.challenge.shafee2.PREVIOUS")).startCommand(0, 2);
        assertEquals(0, shadowOf(service.mp).getSourceResId());
        controller.withIntent(new Intent("com.example.challenge.shafee2.PREVIOUS")).startCommand(0, 3);
        assertEquals(7, shadowOf(service.mp).getSourceResId());
        controller.withIntent(new Intent("com.example.challenge.shafee2.NEXT")).startCommand(0, 4);
        assertEquals(0, shadowOf(service.mp).getSourceResId());
        // STOP is expected to tear playback down completely.
        controller.withIntent(new Intent("com.example.el_wattaneya.shafee2.STOP")).startCommand(0, 5);
        assertNull(service.mp);
    }

    @Test
    public void finishedEntryPlaysNextAndShuffleStepsAhead() {
        // Idling exactly one entry length after starting the last entry makes the automatic
        // advance wrap to entry 0, and the next 10 s moves on to 1.
        service.getPosition(7);
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(0, shadowOf(service.mp).getSourceResId());
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(1, shadowOf(service.mp).getSourceResId());

        // With shuffle on, each finished entry in this eight-entry list advances by six, wrapping:
        // 1 goes to 7, 7 goes to 13 - 8 = 5, and 2 goes to 8 - 8 = 0.
        service.shafelSura(true);
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(7, shadowOf(service.mp).getSourceResId());
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(5, shadowOf(service.mp).getSourceResId());
        service.getPosition(2);
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(0, shadowOf(service.mp).getSourceResId());
    }

    @Test
    public void focusLossPausesAndRegainOrToggleResumes() {
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        // A transient focus loss pauses playback, and regaining focus resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.mp.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.mp.isPlaying());

        // After the user has paused, a later focus loss and regain must leave playback paused.
        service.pauseReplay();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.mp.isPlaying());

        // ASSERT makes the shadow throw on any call invalid for its current state, so the steps
        // below check that a full focus loss followed by a toggle makes no such call.
        shadowOf(service.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        service.pauseReplay();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.mp.isPlaying());
        service.pauseReplay();
        assertTrue(service.mp.isPlaying());
    }

    @Test
    public void abLoopJumpsBackToStartUntilBackTAudioPlaysOnFromEnd() {
        looper.idleFor(Duration.ofSeconds(2));
        // Start is marked at 2000 ms and end, 3 s later, at 5000 ms.
        service.getStart(true);
        looper.idleFor(Duration.ofSeconds(3));
        service.getEnd();
        service.getRepeatD();
        looper.idleFor(Duration.ofSeconds(3));
        // The 3 s idle reaches the end mark and jumps back to 2000 ms while still playing, and the
        // next 3 s repeats the jump.
        assertEquals(2000, service.mp.getCurrentPosition());
        assertTrue(service.mp.isPlaying());
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(2000, service.mp.getCurrentPosition());

        looper.idleFor(Duration.ofSeconds(1));
        // From 3000 ms, backTAudio ends the loop so play goes on from the 5000 ms end mark: 5000 +
        // 3000 = 8000.
        service.backTAudio();
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(8000, service.mp.getCurrentPosition());

        service.getPosition(1);
        looper.idleFor(Duration.ofSeconds(1));
        service.pauseReplay();
        service.pauseReplay();
        // On the new entry, pausing and resuming keeps the position: 1000 ms plus 2 s of play
        // gives 3000.
        looper.idleFor(Duration.ofSeconds(2));
        assertEquals(3000, service.mp.getCurrentPosition());
    }

    @Test
    public void destroyReleasesPlayerAndStopsLoop() {
        service.getStart(false);
        service.getEnd();
        service.getRepeatD();
        controller.destroy();
        assertNull(service.mp);
        // Idling after destroy must run without an exception, so no scheduled loop step may still
        // reach playback.
        looper.idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void milliSecondsToTimerShowsHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 1 h 2 min 5 s, shown as 1:2:05 with unpadded minutes. 754000 ms is 12 min
        // 34 s, with no hour field.
        assertEquals("1:2:05", service.milliSecondsToTimer(3725000));
        assertEquals("12:34", service.milliSecondsToTimer(754000));
    }
}
