/*
 * Draws TransparentChangeView and SelectButton with native graphics and checks single pixels. Each
 * tab is built from an attribute set holding its icon, tint colour and optionally label and text
 * size. Draw.draw returns a Bitmap of the given width and height that holds the drawn view.
 * setAlpha acts as the blend between the tint and the icon rather than the view's opacity.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dy.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * S17: a tab icon fades between its own picture and its tint colour as the caller sets the
 * alpha (a pager's scroll offset); the view itself stays opaque. Also the two-label switch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransparentChangeViewTest {

    @Test
    public void alphaFadesTheTintOverTheIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransparentChangeView tab = new TransparentChangeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.micon, "@drawable/loading1")
                .addAttribute(R.attr.mcolor, "#FFFF0000")
                .addAttribute(R.attr.mtext, "首页")
                .addAttribute(R.attr.text_size, "12sp")
                .build());

        // The point (50, 40) lies inside the icon, so it shows the blend and not the label or the
        // padding.
        assertEquals(Color.RED, Draw.draw(tab, 100, 120).getPixel(50, 40)); // starts fully tinted

        // At 0 the icon's own colour shows, while getAlpha still reports 1, so the View itself
        // never turns translucent.
        tab.setAlpha(0f);
        assertEquals(0xFF2EAD63, Draw.draw(tab, 100, 120).getPixel(50, 40)); // the icon's own colour
        assertEquals(1f, tab.getAlpha(), 0f);

        tab.setAlpha(0.5f);
        int half = Draw.draw(tab, 100, 120).getPixel(50, 40);
        assertEquals(0xFF, Color.alpha(half));
        // At 0.5 the red channel lies about halfway between the tint's 0xFF and the icon's 0x2E:
        // (255 + 46) / 2 is 150.5, close to 0x97, and the delta of 2 absorbs rounding.
        assertEquals(0x97, Color.red(half), 2);
    }

    /** A tab with no label draws its icon alone, moved by its padding. */
    @Test
    public void iconWithoutLabelKeepsToThePadding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransparentChangeView tab = new TransparentChangeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.micon, "@drawable/loading1")
                .addAttribute(R.attr.mcolor, "#FFFF0000")
                .build());
        tab.setPadding(20, 20, 0, 0);
        Bitmap drawn = Draw.draw(tab, 120, 140); // the icon: 100 square at (20, 30)
        // (10, 20) lies inside the 20 pixel padding, above and left of the icon, so it stays fully
        // transparent.
        assertEquals(0, drawn.getPixel(10, 20));
        assertEquals(Color.RED, drawn.getPixel(115, 125));
    }

    /** The two-label switch turned on before it is laid out shows on once it is. */
    @Test
    public void selectButtonTurnedOnBeforeLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelectButton button = new SelectButton(activity);
        // Turning the switch on before it is attached checks that the state survives the first
        // layout, which the idle call runs.
        button.setIsChecked(true);
        activity.setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isChecked());
    }
}
