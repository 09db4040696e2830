/*
 * Builds CircleLoading views from attribute sets and checks their state flags and their drawn
 * pixels: the spinning arc, the cross after fork(), the check in a ring after cancel(), and the
 * colour taken from a saved login-role flag. Every view is drawn through Draw into an 80 by 80
 * bitmap, so its centre is (40, 40), and the probes 34 px from it fall on the ring. The role flag
 * is written to shared preferences before the view it affects is built.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dy.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;


/**
 * S17: the loading circle spins until fork() draws a cross or cancel() a check in a ring, in the
 * colour of the login role (green for a student, blue for a teacher) unless the XML gives one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleLoadingTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every view gets a 6 dp border; when a style is given it is added as an attribute, which the
     * second test shows maps 1 to fork, 2 to cancel and 3 to loading.
     */
    private CircleLoading circle(String style) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.loadingBorderWidth, "6dp");
        if (style != null) attrs.addAttribute(R.attr.style, style);
        AttributeSet set = attrs.build();
        return new CircleLoading(activity, set);
    }

    private void teacher(boolean on) {
        // commit() writes at once, so the flag is stored before the next view is constructed.
        activity.getSharedPreferences("dy_user", Context.MODE_PRIVATE).edit().putBoolean("isLoginByTeacher", on).commit();
    }

    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void forkAndCancelDrawInTheRolesColour() {
        CircleLoading c = circle(null);
        assertTrue(c.isLoading());
        c.fork();
        Bitmap fork = Draw.draw(c, 80, 80);
        assertEquals(color(R.color.color_green_topBar), fork.getPixel(40, 40)); // the cross's middle

        teacher(true);
        CircleLoading t = circle(null);
        t.cancel();
        assertTrue(t.isCancel());
        Bitmap check = Draw.draw(t, 80, 80);
        assertEquals(0, check.getPixel(40, 40)); // a check has no middle
        assertEquals(color(R.color.color_blue_topBar), check.getPixel(40, 40 + 34)); // the ring's bottom
    }

    @Test
    public void xmlStyleIsReadOneLevelUp() {
        assertTrue(circle("1").isFork());
        assertTrue(circle("2").isCancel());
        assertTrue(circle("3").isLoading());
    }

    @Test
    public void loadingDrawsTheArcBetweenItsPositions() {
        // Style 1 starts in the fork state; loading() must switch it back to spinning.
        CircleLoading c = circle("1");
        c.loading();
        assertTrue(c.isLoading());
        // Android's canvas measures arc angles clockwise from the right, so 0 to 90 covers the
        // lower right quarter: the bottom point (40, 74) lies inside it, while the top (40, 6) and
        // the left (6, 40) do not.
        c.setStartP(0f);
        c.setEndP(90f);
        Bitmap arc = Draw.draw(c, 80, 80);
        assertEquals(color(R.color.color_green_topBar), arc.getPixel(40, 74)); // 90 degrees: the bottom
        assertEquals(0, arc.getPixel(40, 6)); // 270 degrees: the top, outside the arc
        assertEquals(0, arc.getPixel(6, 40));
    }

    /** Taken off the screen and put back, as in a list, the loading circle spins again. */
    @Test
    public void loadingSpinsAgainWhenShownAgain() {
        CircleLoading c = circle(null);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Adding, removing and adding again acts like a row recycled in a list; the detach must
        // not leave the spin stopped for good.
        root.addView(c);
        root.removeView(c);
        root.addView(c);
        float at = c.getStartP();
        // 300 ms of main-looper time must move the start position, which only happens if the
        // animation restarted on re-attach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(at, c.getStartP(), 0f);
    }
}
