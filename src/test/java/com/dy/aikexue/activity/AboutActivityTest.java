/*
 * Checks the about screen reached from the profile tab: its title and version text, and that its
 * back control finishes the activity.
 */
package com.dy.aikexue.activity;

import static com.dy.aikexue.activity.AccountFlow.open;
import static com.dy.aikexue.activity.AccountFlow.profileTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** From the profile tab: the version shows, and the back row (android:onClick) closes the screen. */
    @Test
    public void showsTheVersionAndGoesBack() {
        // Called for a Backend with fresh state; the returned object is not needed here.
        Host.backend();
        AboutActivity about = open(profileTab(), R.id.rl_user_aikexue, AboutActivity.class);
        assertEquals("关于爱科学", ((TextView) about.findViewById(R.id.txt_title_q)).getText().toString());
        assertEquals("v1.0.2.145", ((TextView) about.findViewById(R.id.tv_cur_ver)).getText().toString());
        View title = (View) about.findViewById(R.id.txt_title_q).getParent();
        // The back control is found by position, as the first child of the title text's parent, so
        // the test depends on that layout order.
        View back = ((android.view.ViewGroup) title).getChildAt(0);
        // performClick returns true only when a click listener ran, which shows the
        // android:onClick handler is connected.
        assertTrue(back.performClick());
        assertTrue(about.isFinishing());
    }
}
