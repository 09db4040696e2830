/*
 * Checks that the engine screen's intent builder refuses an empty common folder, and that with
 * both folders given the engine receives the game key and both paths. The engine writes what it
 * was given as text into the window, so the test collects all the text in the view tree and
 * searches it.
 */
package com.dy.sdk.cocos;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * S18: a caller that already has the experiment's folders starts the engine screen with them; the
 * engine (its stand-in) asks the screen for the game key and both folders.
 */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dActivityTest {

    /**
     * Joins the text of every TextView in the tree, depth first and with no separators; a view
     * that is neither a TextView nor a group adds nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void engineGetsTheGivenFolders() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty common folder yields no intent at all.
        assertNull(Cocos2dActivity.getIntent(caller, "c1", "lens", "", "/data/exp/lens"));

        Intent intent = Cocos2dActivity.getIntent(caller, "c1", "lens", "/data/exp/common", "/data/exp/lens");
        Cocos2dActivity screen = Robolectric.buildActivity(Cocos2dActivity.class, intent).setup().get();
        // The engine's inputs appear as text in the window, so the whole decor view is searched.
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("GAMEKEY: lens"));
        assertTrue(shown, shown.contains("COMMONPATH: /data/exp/common"));
        assertTrue(shown, shown.contains("EXPPATH: /data/exp/lens"));
    }
}
