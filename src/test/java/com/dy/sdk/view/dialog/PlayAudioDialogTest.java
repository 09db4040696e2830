/*
 * Drives PlayAudioDialog under Robolectric against an empty cache file that ShadowMediaPlayer is
 * told lasts 65 seconds, and checks free playback and exam mode through the shared VoicePlayer
 * singleton. Each test opens the dialog with open, which shows it and then advances the main
 * looper. After that, the shadow clock moves only through idle, so every position and state the
 * tests assert follows from the milliseconds passed there. tearDown releases the singleton player
 * so that one test's playback cannot leak into the next.
 */
package com.dy.sdk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.VoicePlayer;

import org.cny.awf.net.http.H;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** S13: an audio file played in the dialog, freely or in exam mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioDialogTest {
    private Activity activity;
    private String path;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The file stays empty because ShadowMediaPlayer takes the length from the registered
        // MediaInfo, not from the bytes.
        File file = new File(activity.getCacheDir(), "listening.mp3");
        file.createNewFile();
        path = file.getPath();
        // Duration 65000 ms with a 100 ms preparation delay; 65 s shows as "/01:05" and becomes
        // the seek bar maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 100));
    }

    @After
    public void tearDown() {
        // VoicePlayer is a process-wide singleton, so a player left by one test would still be
        // playing in the next without this.
        VoicePlayer.getInstance().release();
    }

    private PlayAudioDialog open(boolean exam) {
        PlayAudioDialog dialog = new PlayAudioDialog(activity);
        dialog.setTitle("听力第一题");
        dialog.setPath(path);
        dialog.setExam(exam);
        dialog.show();
        // 200 ms is past the 100 ms preparation delay, so the player is already playing when open
        // returns.
        idle(200);
        return dialog;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(PlayAudioDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Play, pause, seek and close: the title and length show, the position follows playback; other
     * music paused for it gets the focus back on a pause.
     */
    @Test
    public void playsPausesSeeksAndCloses() {
        ShadowAudioManager audio = shadowOf((AudioManager) H.CTX.getSystemService(Context.AUDIO_SERVICE));
        // Marks other music as playing so the dialog's audio focus request and its later
        // abandonment can be checked.
        audio.setIsMusicActive(true);
        PlayAudioDialog dialog = open(false);
        assertEquals("听力第一题", text(dialog, R.id.tv_sound_title));
        assertEquals("/01:05", text(dialog, R.id.tv_all_time_sound));
        assertTrue(VoicePlayer.getInstance().isPlaying());
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.sb_progress_sound);
        assertTrue(bar.isEnabled());
        assertEquals(65000, bar.getMax());

        // After 200 ms in open and 3000 ms here, the position is about 3100 ms; the 2500 bound
        // leaves slack for the preparation delay.
        idle(3000);
        dialog.findViewById(R.id.img_play_pause_sound).performClick();
        assertFalse(VoicePlayer.getInstance().isPlaying());
        // Pausing must abandon focus with the same listener it requested focus with, which hands
        // the focus back to the other music.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        int paused = VoicePlayer.getInstance().getCurrentPosition();
        assertTrue(paused >= 2500);

        // setProgress alone does not end a drag, so onStopTrackingTouch is called by hand to make
        // the dialog seek to 30000 ms.
        bar.setProgress(30000);
        dialog.onStopTrackingTouch(bar);
        dialog.findViewById(R.id.img_play_pause_sound).performClick();
        idle(500);
        assertTrue(VoicePlayer.getInstance().isPlaying());
        assertTrue(VoicePlayer.getInstance().getCurrentPosition() >= 30000);

        dialog.findViewById(R.id.tv_close_sound).performClick();
        assertFalse(dialog.isShowing());
        // Closing must release the media player, not just hide the dialog.
        assertEquals(null, VoicePlayer.getInstance().getMediaPlayer());
    }

    /** Exam mode: no seeking, pausing or closing (关闭, Back or a touch outside) while it plays. */
    @Test
    public void examModeAllowsNothingUntilTheEnd() {
        PlayAudioDialog dialog = open(true);
        assertTrue(VoicePlayer.getInstance().isPlaying());
        assertFalse(dialog.findViewById(R.id.sb_progress_sound).isEnabled());
        assertFalse(dialog.findViewById(R.id.img_play_pause_sound).isEnabled());
        assertTrue(dialog.isExamPlaying());

        // In exam mode, closing is refused with a toast, and Back and an outside touch are ignored
        // as well.
        dialog.findViewById(R.id.tv_close_sound).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("考试模式不能主动关闭", ShadowToast.getTextOfLatestToast());
        dialog.onBackPressed();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());

        // 66000 ms runs past the 65000 ms length, so playback has completed and closing is allowed
        // again.
        idle(66000);
        assertFalse(dialog.isExamPlaying());
        dialog.findViewById(R.id.tv_close_sound).performClick();
        assertFalse(dialog.isShowing());
    }
}
