/*
 * Checks LoadingView's two-picture animation by running the main looper in 50 ms ticks and reading
 * one pixel near the centre of the drawn view. FIRST and SECOND are the colours the test expects
 * there from the two pictures, so the colour shows how many switches have happened. Each probe
 * redraws the view through Draw at 200 by 180.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** S17: the loading figure shows its two pictures in turn, one per 50 ms tick, until stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadingViewTest {
    private static final int FIRST = 0xFF2EAD63;  // loading1
    private static final int SECOND = 0xFF2F7FD8; // loading2

    private static int middle(LoadingView v) {
        return Draw.draw(v, 200, 180).getPixel(100, 80);
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void picturesAlternateUntilStopped() {
        LoadingView v = new LoadingView(Robolectric.buildActivity(Activity.class).setup().get());
        // A new view is already animating with its text hidden.
        assertTrue(v.isAnimating());
        assertTrue(v.isTextHide());
        v.showText();
        assertFalse(v.isTextHide());

        // FIRST, then SECOND after one tick, then FIRST again after another.
        assertEquals(FIRST, middle(v));
        tick();
        assertEquals(SECOND, middle(v));
        tick();
        assertEquals(FIRST, middle(v));

        // stopped, the tick loop runs out; the picture stays
        v.stopAnimation();
        tick();
        tick();
        assertEquals(FIRST, middle(v));
        tick();
        assertEquals(FIRST, middle(v));
        tick();

        // Restarting resumes from FIRST, so one tick shows SECOND.
        v.startAnimation();
        tick();
        assertEquals(SECOND, middle(v));
    }

    /**
     * A redraw between ticks starts no second tick loop. A view narrower than the 7:9 picture box
     * keeps the picture's shape, centred; a view of no height is no fault.
     */
    @Test
    public void redrawsAndShapesKeepThePicture() {
        LoadingView v = new LoadingView(Robolectric.buildActivity(Activity.class).setup().get());
        // Two draws before any tick: if each draw started its own tick loop, one 50 ms tick would
        // switch twice and land back on FIRST.
        assertEquals(FIRST, middle(v));
        assertEquals(FIRST, middle(v));
        tick();
        assertEquals(SECOND, middle(v));

        // At 100 wide a 7:9 box is about 128.6 tall; centred in 300 it spans about 85.7 to 214.3,
        // so row 60 is empty and row 150 shows the picture.
        Bitmap tall = Draw.draw(v, 100, 300);
        assertEquals(0, tall.getPixel(50, 60)); // above the picture
        assertEquals(SECOND, tall.getPixel(50, 150));
        // A layout with zero height must not throw.
        v.layout(0, 0, 100, 0);
    }
}
