/*
 * Drives CanvasView with synthetic touch strokes and reads pixels back through Draw to check that
 * undo, redo and clear change what is drawn. It then fires CSurfaceView's surface callbacks
 * against Robolectric's ShadowMediaPlayer to check playback, replacement and resuming. Every pixel
 * check redraws the view into a fresh 100 by 100 bitmap, so no drawing state is kept between
 * checks. The media test keeps the shadow of the newest player in a field that the create listener
 * overwrites, so each wait reads whichever player was made last.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dy.aikexue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** S17: a finger draws red strokes; undo takes the last one away, redo puts it back, clear empties. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {

    /**
     * Sends one horizontal stroke at height y: a down at x 10, moves at x 20, 30 and on up to 90,
     * then an up at x 90, all with the same timestamp. The stroke therefore always crosses x 50,
     * the column the probe reads.
     */
    private static void stroke(CanvasView v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 20; x <= 90; x += 10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, y, 0));
    }

    /**
     * Lays the view out at 100 by 100 and returns the colour at column 50 of row y; 0 means fully
     * transparent, so nothing was drawn there.
     */
    private static int at(CanvasView v, int y) {
        return Draw.draw(v, 100, 100).getPixel(50, y);
    }

    @Test
    public void strokesUndoRedoAndClear() {
        CanvasView v = new CanvasView(Robolectric.buildActivity(Activity.class).setup().get());
        stroke(v, 30);
        stroke(v, 70);
        assertEquals(Color.RED, at(v, 30));
        assertEquals(Color.RED, at(v, 70));

        // Undo takes away only the later stroke at y 70 and leaves the one at y 30.
        v.undo();
        assertEquals(Color.RED, at(v, 30));
        assertEquals(0, at(v, 70));

        v.redo();
        assertEquals(Color.RED, at(v, 70));
        v.redo(); // nothing more to put back
        assertEquals(Color.RED, at(v, 70));

        // After this undo, the new stroke at y 50 must make the y 70 stroke unreachable, so the
        // redo below leaves row 70 empty.
        v.undo();
        stroke(v, 50);
        v.redo(); // a new stroke ends redo
        assertEquals(0, at(v, 70));

        // Clear empties both remaining strokes at once, and the single undo after it brings both
        // back, so a clear counts as one undoable step.
        v.clear();
        assertEquals(0, at(v, 30));
        assertEquals(0, at(v, 50));
        v.undo(); // brings the cleared drawing back
        assertEquals(Color.RED, at(v, 30));
        assertEquals(Color.RED, at(v, 50));
    }

    /**
     * Set by the create listener to the shadow of each new MediaPlayer.
     */
    private ShadowMediaPlayer player;

    /** The window shows or takes away the view's surface. */
    private static void surface(CSurfaceView v, boolean created) {
        // Calls every callback registered on the fake holder, passing the view's own holder, as
        // the window would when it makes or destroys the surface.
        for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                cb.surfaceCreated(v.getHolder());
            } else {
                cb.surfaceDestroyed(v.getHolder());
            }
        }
    }

    /**
     * Waits until the newest player has started on exactly this source; the URL goes through
     * DataSource.toDataSource so it compares in the same form the shadow records.
     */
    private void plays(String url) {
        Host.waitFor(url, () -> player != null && player.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(url).equals(player.getDataSource()));
    }

    /** CSurfaceView: an mp4 on a shown surface plays; another replaces it; it plays after stop and comes back with its surface. */
    @Test
    public void surfaceViewPlaysReplacesAndResumes() {
        // Every source reports a 60000 ms duration, so the 5 s advance below stays well inside the
        // clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
        CSurfaceView v = new CSurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
        // The surface exists before play is called.
        surface(v, true);
        v.play("http://127.0.0.1/a.mp4");
        plays("http://127.0.0.1/a.mp4");
        v.play("http://127.0.0.1/b.mp4");
        plays("http://127.0.0.1/b.mp4");
        // After stop, playing the same URL again must start it anew.
        v.stop();
        v.play("http://127.0.0.1/b.mp4");
        plays("http://127.0.0.1/b.mp4");

        // Runs the main looper 5 s ahead, so the started player's position moves about 5000 ms
        // before the surface goes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        surface(v, false);
        // The listener only sets this field when a player is created, so the wait below passes
        // only if a new player is made once the surface returns.
        player = null;
        surface(v, true);
        plays("http://127.0.0.1/b.mp4");
        // The new player starts at least 5000 ms in, which shows the position was kept across the
        // loss of the surface.
        assertTrue(player.getCurrentPositionRaw() >= 5000);
    }
}
