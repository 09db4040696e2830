/*
 * Drives CPlayVideoActivity under Robolectric against the backend from Host. It checks that a
 * video plays by file id through a signed storage URL or by a direct path, that playback resumes
 * where it stopped, and that taps pause the video and toggle full screen. setUp makes every
 * ShadowMediaPlayer report a 60000 ms duration and records the newest player in the shared player
 * field. The view's player starts only once its surface exists, so each test calls surfaceCreated
 * before it waits for the STARTED state. Every screen is built through open, so tearDown can
 * destroy any screen a test leaves alive.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.view.CVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** S2: a video plays by its file id from a signed URL of the storage, or by path, and resumes. */
@RunWith(RobolectricTestRunner.class)
public class CPlayVideoActivityTest {
    /**
     * Backend handed out by Host; its store makes users and its base() is the root of every URL
     * used here.
     */
    private Backend backend;
    private String token;
    private Activity caller;
    /**
     * Shadow of the most recently created MediaPlayer, set by the create listener; the resume test
     * clears it so that it can tell the second screen's player from the first one.
     */
    private ShadowMediaPlayer player;
    /**
     * Every controller built by open, kept so that tearDown can close any screen that is still
     * alive.
     */
    private final List<ActivityController<CPlayVideoActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        backend = Host.backend();
        token = backend.store.newUser().token;
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Every source reports a 60000 ms duration and no preparation delay. Both the seek bar's
        // maximum and the end of playback after 61 s follow from this number.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each new player overwrites the field, so after a screen is reopened the field points at
        // that screen's player.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
    }

    @After
    public void tearDown() {
        // the user leaves the screens: their playback threads and timers end with them
        for (ActivityController<CPlayVideoActivity> c : opened) {
            // A screen the test already destroyed, such as the first screen in the resume test, is
            // skipped, so that no screen is destroyed twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Clears the media info provider and create listener so that they do not carry over into
        // other tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Builds the screen without starting it; callers run setup() themselves. The controller is
     * recorded so tearDown can close the screen.
     */
    private ActivityController<CPlayVideoActivity> open(Intent intent) {
        ActivityController<CPlayVideoActivity> c = Robolectric.buildActivity(CPlayVideoActivity.class, intent);
        opened.add(c);
        return c;
    }

    private static Object field(Object o, String name) throws Exception {
        // The lookup is on CVideoView's declared fields, so o must be a CVideoView and name must
        // be a field declared by that class itself.
        Field f = CVideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The surface appears on screen: what the window does once the view is shown. */
    private static void surfaceCreated(CVideoView video) {
        SurfaceView surface = video.findViewById(R.id.sv_detail);
        // The fake holder never calls its callbacks on its own, so this waits until the player has
        // registered one and then calls surfaceCreated on each, as a window would.
        Host.waitFor("the player to ask for its surface",
                () -> !shadowOf(surface).getFakeSurfaceHolder().getCallbacks().isEmpty());
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * Counterpart of surfaceCreated with no wait, because the callbacks are already registered by
     * then; the resume test calls it between pause and stop.
     */
    private static void surfaceDestroyed(CVideoView video) {
        SurfaceView surface = video.findViewById(R.id.sv_detail);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceDestroyed(surface.getHolder());
        }
    }

    /**
     * The body is read only on a 200 answer; for any other code it stays empty and only the status
     * comes back, for example 403 with no bytes for a tampered signature.
     */
    private static int get(String url, ByteArrayOutputStream body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        int code = con.getResponseCode();
        if (code == 200) {
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
            }
        }
        con.disconnect();
        return code;
    }

    @Test
    public void videoPlaysByFileIdFromASignedUrlOnThisMachine() throws Exception {
        // A fid and a token build the file-id intent, so the screen must first ask the backend for
        // a signed URL before it can play.
        Intent intent = CPlayVideoActivity.getStartIntent(caller, "f2", "光的折射演示", token);
        CPlayVideoActivity screen = open(intent).setup().get();
        assertEquals("光的折射演示", ((TextView) screen.findViewById(R.id.tv_video_title)).getText().toString());
        CVideoView video = screen.findViewById(R.id.cvideo_view);
        surfaceCreated(video);
        // The player starts only after the URL has arrived and the surface exists, so this wait
        // also covers the network request.
        Host.waitFor("the video to play", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);

        // The address given to the player is held in CVideoView's private videoUrl and is read
        // here by reflection.
        String url = (String) field(video, "videoUrl");
        assertTrue(url, url.startsWith(backend.base() + "/video/refraction-demo.mp4?"));
        assertTrue(url, url.contains("Signature=") && url.contains("security-token=") && url.contains("Expires="));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        assertEquals(200, get(url, body));
        // The whole stored object, 1048576 bytes, came back through the signed URL.
        assertEquals(1048576, body.size());
        // the storage refuses a URL whose signature does not fit
        assertEquals(403, get(url.replace("Signature=", "Signature=x"), new ByteArrayOutputStream()));
        // The seek bar's maximum is the 60000 ms duration that the media info provider reports.
        assertEquals(60000, ((android.widget.SeekBar) video.findViewById(R.id.sb_progress_video)).getMax());
    }

    @Test
    public void fileIdRefusedByTheServerIsReported() {
        // Same file, but with a token the backend does not know, so the URL request fails and the
        // screen shows a toast instead of playing.
        Intent intent = CPlayVideoActivity.getStartIntent(caller, "f2", "光的折射演示", "no-such-token");
        open(intent).setup();
        Host.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("视频地址获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackResumesWhereItWasLeft() {
        // A path rather than a file id; both screens in this test open the same path.
        String path = backend.base() + "/fs/pub/refraction-demo.mp4";
        ActivityController<CPlayVideoActivity> first = open(
                CPlayVideoActivity.getStartIntent(caller, path, "演示")).setup();
        CVideoView video = first.get().findViewById(R.id.cvideo_view);
        surfaceCreated(video);
        Host.waitFor("the video to play", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        // Advancing the main looper 12 s moves the shadow player's position forward by about 12000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        int left = player.getCurrentPositionRaw();
        assertTrue("played " + left, left >= 12000);

        // Leaves the screen in the order a window does: pause, then the surface goes away, then
        // stop and destroy.
        first.pause();
        surfaceDestroyed(video);
        first.stop().destroy();

        // Cleared so that the wait below can pass only for the player the second screen creates.
        player = null;
        CPlayVideoActivity again = open(
                CPlayVideoActivity.getStartIntent(caller, path, "演示")).setup().get();
        surfaceCreated(again.findViewById(R.id.cvideo_view));
        Host.waitFor("the video to play again", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        int resumed = player.getCurrentPositionRaw();
        // The new position must lie in [left, left + 2000): for example, left at 12000 allows
        // 12000 up to 13999.
        assertTrue("resumed at " + resumed + ", left at " + left, resumed >= left && resumed < left + 2000);
    }

    /** Played to its end and played again with the same address, the next tap on play/pause pauses it. */
    @Test
    public void replayedVideoPausesOnTheButton() {
        String path = backend.base() + "/fs/pub/refraction-demo.mp4";
        CVideoView video = open(CPlayVideoActivity.getStartIntent(caller, path, "演示")).setup().get().findViewById(R.id.cvideo_view);
        surfaceCreated(video);
        Host.waitFor("the video to play", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        // 61 s is past the 60000 ms duration, so the player reaches PLAYBACK_COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        // Playing the same path again restarts the completed player; after that, the play/pause
        // button must pause it rather than start it.
        video.play(path);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        video.findViewById(R.id.img_play_pause_video).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void aTapTogglesFullScreen() throws Exception {
        CPlayVideoActivity screen = open(
                CPlayVideoActivity.getStartIntent(caller, backend.base() + "/fs/pub/refraction-demo.mp4", "演示")).setup().get();
        View title = screen.findViewById(R.id.lin_video_title_func);
        View frame = screen.findViewById(R.id.rel_frame_dialog_video);

        frame.performClick();
        Thread.sleep(350); // one tap, not two within 300 ms
        // Runs the work the tap posted with a delay, now that the double-tap window has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(View.GONE, title.getVisibility());
        // A single tap on the frame hides the title bar and sets FLAG_FULLSCREEN on the window.
        assertNotEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A second single tap shows the title bar again and clears the flag.
        frame.performClick();
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
