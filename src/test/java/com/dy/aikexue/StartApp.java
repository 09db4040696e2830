/*
 * Runs the app end to end as a single JUnit test against the Backend, prints what the home screen
 * shows and renders the window to a PNG. The qualifiers give a 360 by 640 dp screen at xhdpi, two
 * pixels per dp. The native graphics mode makes View.draw paint real pixels into the bitmap.
 */
package com.dy.aikexue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher as
 * Android would (Launcher), runs the main looper until the splash is gone and the home page has
 * the server's data, then prints the texts on screen and saves the window as
 * target/screenshot-main.png. Run it with `mvn -q test -Dtest=StartApp`; the default `mvn test`
 * leaves it out (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Host.backend();
        System.out.println("backend stand-in at " + backend.base());

        final Activity activity = Launcher.launchPastSplash();
        // Home counts as ready once the cards container has children and no TextView anywhere in
        // the window reads exactly loading..., so both the cards and the data that replaces that
        // text have arrived.
        Host.waitFor("the home page", () -> {
            LinearLayout cards = (LinearLayout) activity.findViewById(R.id.ll_above_all);
            return cards != null && cards.getChildCount() > 0 && !hasText(activity.getWindow().getDecorView(), "loading...");
        });

        View root = activity.getWindow().getDecorView();
        System.out.println("---- on screen ----");
        printTexts(root);
        System.out.println("-------------------");

        // Width and height come from the laid-out decor view, so the shot covers the whole window.
        int w = root.getWidth(), h = root.getHeight();
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The build.dir system property chooses the output folder, with target, relative to the
        // working directory, as the fallback; mkdirs does nothing when the folder exists.
        File dir = new File(System.getProperty("build.dir", "target"));
        dir.mkdirs();
        File png = new File(dir, "screenshot-main.png");
        try (OutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot (" + w + "x" + h + "): " + png.getAbsolutePath());
    }

    /** The text of every shown TextView, in layout order. */
    private static void printTexts(View v) {
        // isShown is false when the view or any ancestor is not visible, so returning here skips
        // the whole hidden subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // Texts that are empty or only whitespace are skipped, and the others are printed
            // trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static boolean hasText(View v, String s) {
        // Unlike printTexts, this searches hidden views too and needs an exact, untrimmed match;
        // contentEquals also compares a styled CharSequence by its characters.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
