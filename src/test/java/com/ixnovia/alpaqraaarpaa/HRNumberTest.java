/*
 * Robolectric tests that drive the HRNumber player screen through its buttons, list and seek bar
 * while a real broadcastService runs underneath. setUp creates and starts the service, registers
 * its binder for binding, and then builds the screen, so every test works against one service
 * whose playback state the assertions read back. Clicks run synchronously. Time-based behaviour,
 * such as an entry finishing or a progress update, is advanced by idling the main looper for a set
 * duration. Which entry is loaded is checked through the media player shadow's source resource id.
 */
package com.ixnovia.alpaqraaarpaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HRNumberTest {

    broadcastService service;
    ActivityController<HRNumber> controller;
    HRNumber player;
    ShadowLooper looper;
    Button playPause;
    ListView lv;

    /** The player screen bound to the real service, as the system binds it; every quarter lasts 10 s. */
    @Before
    public void setUp() {
        // The second MediaInfo argument is a 0 ms preparation delay, so play can start without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        service = Robolectric.buildService(broadcastService.class).create().startCommand(0, 0).get();
        // This is registered before the activity is built, so any bind request the screen makes
        // during setup resolves to this same service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), broadcastService.class), service.onBind(null));
        controller = Robolectric.buildActivity(HRNumber.class, new Intent().putExtra("title1", "Quarters")).setup();
        player = controller.get();
        looper = shadowOf(Looper.getMainLooper());
        // Idling runs queued main-thread work, such as a binding callback, before any test starts
        // clicking.
        looper.idle();
        playPause = (Button) player.findViewById(R.id.btnPlayPause);
        lv = (ListView) player.findViewById(R.id.lv);
    }

    @Test
    public void launcherOpensPlayerWithTitleAndQuartersInOrder() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button button = (Button) main.findViewById(R.id.btnQuarters);
        button.performClick();
        // The intent the launcher actually started is replayed into a fresh HRNumber, so the title
        // extra under test is the real one and not one built by hand.
        HRNumber started = Robolectric.buildActivity(HRNumber.class, shadowOf(main).getNextStartedActivity()).setup().get();
        looper.idle();

        assertEquals(button.getText(), ((TextView) started.findViewById(R.id.txmoq)).getText().toString());
        ListAdapter rows = ((ListView) started.findViewById(R.id.lv)).getAdapter();
        // Twenty-four rows are three parts, each with two hizbs of four quarters, ordered by part,
        // hizb and quarter. Row 23 is the last: part 3, hizb 6, quarter 4.
        assertEquals(24, rows.getCount());
        assertEquals("Part 1 - Hizb 1 - Quarter 1", ((itemClass) rows.getItem(0)).getTitle());
        assertEquals(R.raw.p1h1q1, ((itemClass) rows.getItem(0)).getAudio());
        assertEquals("Part 3 - Hizb 6 - Quarter 4", ((itemClass) rows.getItem(23)).getTitle());
        assertEquals(R.raw.p3h6q4, ((itemClass) rows.getItem(23)).getAudio());
        assertEquals(service, started.ms);
    }

    @Test
    public void playPausePlaysFirstEntryThenPausesAndResumes() {
        // With nothing loaded, the first press starts entry 0. Later presses toggle between pause
        // and resume, and the background swaps between the pause and play icons.
        playPause.performClick();
        assertEquals(player.al.get(0).getAudio(), shadowOf(service.mp).getSourceResId());
        assertTrue(service.mp.isPlaying());
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, shadowOf(playPause.getBackground()).getCreatedFromResId());
        playPause.performClick();
        assertFalse(service.mp.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, shadowOf(playPause.getBackground()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(service.mp.isPlaying());
    }

    @Test
    public void tapOnRowPlaysThatEntry() {
        shadowOf(lv).performItemClick(4);
        assertEquals(player.al.get(4).getAudio(), shadowOf(service.mp).getSourceResId());
    }

    @Test
    public void nextAndPrevStepAndWrap() {
        Button next = (Button) player.findViewById(R.id.btnNx);
        Button prev = (Button) player.findViewById(R.id.btnPr);
        // From a fresh screen, the first NEXT loads entry 0, not 1. PREV then steps from 1 to 0
        // and wraps from 0 to 23, and NEXT wraps from 23 back to 0.
        next.performClick();
        assertEquals(player.al.get(0).getAudio(), shadowOf(service.mp).getSourceResId());
        next.performClick();
        assertEquals(player.al.get(1).getAudio(), shadowOf(service.mp).getSourceResId());
        prev.performClick();
        prev.performClick();
        assertEquals(player.al.get(23).getAudio(), shadowOf(service.mp).getSourceResId());
        next.performClick();
        assertEquals(player.al.get(0).getAudio(), shadowOf(service.mp).getSourceResId());
    }

    @Test
    public void repeatPlaysFinishedEntryAgainUntilTurnedOff() {
        Button repeat = (Button) player.findViewById(R.id.btnRS);
        // Repeat is switched on before play. Idling 10 s, one full entry, leaves entry 0 loaded
        // and playing again. Once repeat is off, the same wait advances to entry 1.
        repeat.performClick();
        playPause.performClick();
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(player.al.get(0).getAudio(), shadowOf(service.mp).getSourceResId());
        assertTrue(service.mp.isPlaying());
        repeat.performClick();
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(player.al.get(1).getAudio(), shadowOf(service.mp).getSourceResId());
    }

    @Test
    public void rangeListsItsRowsAndPlaysThem() {
        EditText from = (EditText) player.findViewById(R.id.edtFrom);
        EditText to = (EditText) player.findViewById(R.id.edtTo);
        Button select = (Button) player.findViewById(R.id.btnSAbyat);
        // After these three selects (From alone, 3 to 21, then 3 to 2), the list still holds all
        // 24 rows and play starts at entry 0.
        from.setText("3");
        select.performClick();
        to.setText("21");
        select.performClick();
        to.setText("2");
        select.performClick();
        assertEquals(24, lv.getAdapter().getCount());
        playPause.performClick();
        assertEquals(player.al.get(0).getAudio(), shadowOf(service.mp).getSourceResId());

        // The range is one-based and inclusive: 3 to 5 gives 3 rows, entries 2, 3 and 4. Row 1 of
        // that shorter list plays entry 3.
        to.setText("5");
        select.performClick();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(player.al.get(2).getTitle(), ((itemClass) lv.getAdapter().getItem(0)).getTitle());
        assertEquals(player.al.get(4).getTitle(), ((itemClass) lv.getAdapter().getItem(2)).getTitle());
        playPause.performClick();
        assertEquals(player.al.get(2).getAudio(), shadowOf(service.mp).getSourceResId());
        shadowOf(lv).performItemClick(1);
        assertEquals(player.al.get(3).getAudio(), shadowOf(service.mp).getSourceResId());
    }

    @Test
    public void progressBroadcastFillsTimesTitleAndSeekBar() {
        // The lifecycle is cycled through pause, resume and pause before playing. The checks below
        // show the screen still receives progress after that final pause.
        controller.pause().resume().pause();
        playPause.performClick();
        looper.idleFor(Duration.ofSeconds(1));
        // After 1 s of a 10 s entry, elapsed reads 0:01 and total reads 0:10. The seek bar counts
        // milliseconds: max 10000, progress 1000.
        assertEquals("0:01", ((TextView) player.findViewById(R.id.txtSt)).getText().toString());
        assertEquals("0:10", ((TextView) player.findViewById(R.id.txtTt)).getText().toString());
        assertEquals(player.al.get(0).getTitle(), ((TextView) player.findViewById(R.id.txtSN)).getText().toString());
        SeekBar seekB = (SeekBar) player.findViewById(R.id.SeekB);
        assertEquals(10000, seekB.getMax());
        assertEquals(1000, seekB.getProgress());
    }

    @Test
    public void seekBarDragMovesPlayingPosition() {
        SeekBar seekB = (SeekBar) player.findViewById(R.id.SeekB);
        // A user drag before anything plays is expected to pass without an exception.
        shadowOf(seekB).getOnSeekBarChangeListener().onProgressChanged(seekB, 6000, true);
        looper.idle();
        playPause.performClick();
        looper.idleFor(Duration.ofSeconds(1));
        seekB.setProgress(6000);
        // The listener is invoked by hand with fromUser true after setProgress, and the playing
        // position must then read exactly 6000 ms.
        shadowOf(seekB).getOnSeekBarChangeListener().onProgressChanged(seekB, 6000, true);
        looper.idle();
        assertEquals(6000, service.mp.getCurrentPosition());
    }

    @Test
    public void backReleasesPlayerAndStartsMainActivity() {
        playPause.performClick();
        // Back must both end playback in the service and start MainActivity.
        player.onBackPressed();
        assertNull(service.mp);
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
