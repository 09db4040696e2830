/*
 * Tests recording with RecorderView and playback with RecordPlayView, with the Microphone shadow
 * replacing MediaRecorder.start. Recorder logs every listener callback into events, so each test
 * asserts the exact order of callbacks as one string. setUp resets the static muted flag and
 * attaches the recorder to the activity's content. Detaching it later is what the cancel test
 * relies on. The playback test feeds the recorded note's duration to ShadowMediaPlayer, because
 * the shadow player has no real media to measure.
 */
package com.dy.sdk.view.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** S12: a voice note recorded with RecorderView and played back with RecordPlayView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecorderViewTest.Microphone.class)
public class RecorderViewTest {

    /** The device's microphone: once recording starts, the output file has data. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instance itself; setUp resets it so one
         * test's silence does not carry into the next.
         */
        static boolean muted;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // When muted, the output file stays empty; RecorderView treats an empty file as a
            // refused microphone, which the last test relies on.
            if (!muted) {
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    out.write("#!AMR\n".getBytes());
                } catch (IOException e) {
                    // Wrapped so that a failed write makes start fail outright instead of leaving
                    // an empty file, which would look like a muted microphone.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** A screen that hosts the recorder and hears its events. */
    static class Recorder extends RecorderView {
        /**
         * Each callback appends one word, so toString gives strings such as "[start, reset, play]"
         * to compare.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the Record from the last onPlayRecord; it stays null when a recording is refused
         * or cancelled.
         */
        Record played;

        Recorder(Activity activity) {
            super(activity);
            setOnRecordListener(new OnInnerRecordListener() {
                @Override
                public void onStartRecord() {
                    events.add("start");
                }

                @Override
                public void onPlayRecord(Record record) {
                    events.add("play");
                    played = record;
                }

                @Override
                public void onCancelRecord(Record record) {
                    events.add("cancel");
                }

                @Override
                public void onTooShortRecord(Record record) {
                    events.add("short");
                }

                @Override
                public void onResetRecord() {
                    events.add("reset");
                }
            });
        }
    }

    private Activity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        Microphone.muted = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        recorder = new Recorder(activity);
        root.addView(recorder);
        activity.setContentView(root);
    }

    private String tip() {
        return ((TextView) recorder.findViewById(R.id.tv_tip)).getText().toString();
    }

    /** Record two seconds, stop, and play the note back to its end. */
    @Test
    public void recordsAVoiceNoteAndPlaysItBack() {
        assertEquals("点击录音", tip());
        recorder.findViewById(R.id.btn_start).performClick();
        assertEquals("[start]", recorder.events.toString());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_stop).getVisibility());
        // Waits until the recorder's tip shows "0:02", so the note is at least two seconds long
        // before it is stopped.
        Host.waitFor("two seconds", () -> "0:02".equals(tip()));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.volume_indicator_left).getVisibility());

        recorder.findViewById(R.id.btn_stop).performClick();
        // A successful stop fires reset before play, and the tip returns to its idle text.
        assertEquals("[start, reset, play]", recorder.events.toString());
        assertEquals("点击录音", tip());
        Record note = recorder.played;
        assertNotNull(note);
        assertTrue(note.getDuration() >= 2000);
        File file = new File(note.getRecordPath());
        assertTrue(file.exists());
        // The note is saved as an .amr file inside a folder named record.
        assertTrue(file.getParent().endsWith("record"));
        assertTrue(file.getName().endsWith(".amr"));

        // Zero preparation delay lets playback start on the click, and the duration makes the
        // shadow player end exactly at the note's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getRecordPath()),
                new ShadowMediaPlayer.MediaInfo((int) note.getDuration(), 0));
        RecordPlayView player = new RecordPlayView(activity);
        ((LinearLayout) recorder.getParent()).addView(player);
        player.setRecord(note);
        TextView duration = (TextView) player.findViewById(R.id.tv_tip);
        // The tip shows the length as " 0:SS" with a leading space; for example, 2100 ms gives
        // 2100 / 1000 = 2, so " 0:02".
        assertEquals(String.format(" 0:%02d", note.getDuration() / 1000), duration.getText().toString());
        player.findViewById(R.id.btn_play).performClick();
        // Drawables are compared by the resource they were created from, since each getDrawable
        // call returns a new instance; the stop icon marks playback in progress.
        assertEquals(shadowOf(activity.getResources().getDrawable(R.drawable.ic_record_control_stop)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) player.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms the tip reads " 0:01", so partial seconds are dropped.
        assertEquals(" 0:01", duration.getText().toString());
        // Idling for the note's full length again passes its end, so the icon returns to play and
        // the tip returns to the full length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(note.getDuration()));
        assertEquals(shadowOf(activity.getResources().getDrawable(R.drawable.ic_record_control_play)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) player.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        assertEquals(String.format(" 0:%02d", note.getDuration() / 1000), duration.getText().toString());

        player.deleteRecord();
        assertFalse(file.exists());
    }

    /** Under one second the note is refused: too short, and nothing to play. */
    @Test
    public void aNoteUnderOneSecondIsTooShort() {
        recorder.findViewById(R.id.btn_start).performClick();
        // Stopping immediately after start gives a note under one second, so stopRecord returns
        // false and fires short, then reset.
        assertFalse(recorder.stopRecord());
        assertEquals("[start, short, reset]", recorder.events.toString());
        // A second stop after the recording has ended returns false and fires no callback.
        assertFalse(recorder.stopRecord());
        assertEquals("[start, short, reset]", recorder.events.toString());
    }

    /** Leaving the screen while recording cancels the note and ends the volume polling. */
    @Test
    public void leavingWhileRecordingStopsPolling() throws Exception {
        recorder.findViewById(R.id.btn_start).performClick();
        // Waits until the volume bars appear, so polling is known to be running before the view is
        // detached.
        Host.waitFor("the volume bars", () -> recorder.findViewById(R.id.volume_indicator_left).getVisibility() == View.VISIBLE);
        ((LinearLayout) recorder.getParent()).removeView(recorder);
        assertEquals("[start, cancel]", recorder.events.toString());
        // mHandler is private, so it is read by reflection; the test takes an empty queue for what
        // 1 as proof that polling has stopped.
        Field handler = RecorderView.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(recorder)).hasMessages(1));
    }

    /** A microphone that gives no data means no permission: the recording is cancelled with a word why. */
    @Test
    public void noDataFromTheMicrophoneCancels() {
        Microphone.muted = true;
        recorder.findViewById(R.id.btn_start).performClick();
        // No start event is fired: the recorder resets and cancels, shows the permission toast,
        // and shows the start button again.
        assertEquals("[reset, cancel]", recorder.events.toString());
        assertEquals("应用的录音权限已被禁用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.btn_start).getVisibility());
    }
}
