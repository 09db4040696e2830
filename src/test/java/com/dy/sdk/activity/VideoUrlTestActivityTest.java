/*
 * Checks that the video URL test screen plays whatever address is typed into its field. The media
 * player's shadow is set up to know every source, and its create listener captures the player the
 * video view makes. The test clicks submit, tells the view's surface that it exists, and waits for
 * the player to reach STARTED with the typed address as its data source.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.view.CVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** S18: the address typed on the video URL test screen plays in its video view. */
@RunWith(RobolectricTestRunner.class)
public class VideoUrlTestActivityTest {
    /**
     * Shadow of the player that the video view creates, captured by the create listener.
     */
    private ShadowMediaPlayer player;

    /**
     * The provider and create listener are static, so they are reset to keep them out of the tests
     * that follow.
     */
    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void theTypedAddressPlays() {
        String url = Host.backend().base() + "/fs/pub/refraction-demo.mp4";
        // Every data source gets a duration of 60000 ms and no preparation delay, so preparing
        // succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        VideoUrlTestActivity screen = Robolectric.buildActivity(VideoUrlTestActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.edContent)).setText(url);
        screen.findViewById(R.id.submit).performClick();

        CVideoView video = screen.findViewById(R.id.videoView);
        SurfaceView surface = video.findViewById(R.id.sv_detail);
        // Robolectric's fake surface holder never creates a surface itself, so each callback the
        // video view registered is told the surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        Host.waitFor("the video to play", () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        // Stops playback before the test ends.
        video.stop();
    }
}
