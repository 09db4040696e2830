/*
 * Opens StyleTestActivty and checks that its buttons' colours and drawables follow the login role
 * that StatusBarTool keeps. The first screen shows green; bt4 flips the role to teacher, finishes
 * the screen and starts it again, and the new screen shows blue. A second tap flips the role back.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;

import com.dy.sdk.R;
import com.dy.sdk.utils.StatusBarTool;
import com.dy.sdk.view.SwitchLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * S18 and ThemeUtil (S17): the style test screen colours its buttons by login role (green for a
 * student, blue for a teacher); its switch button flips the role and opens the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleTestActivtyTest {

    /**
     * State sets used to read a ColorStateList: pressed, and no state at all.
     */
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] IDLE = {};

    private static int color(Context c, int id) {
        return c.getResources().getColor(id);
    }

    /**
     * bt1's pressed text and the checked ra1 take the theme colour; bt1's plain state and the
     * unchecked ra2 stay grey.
     */
    private static void assertColours(StyleTestActivty screen, int theme) {
        Button bt1 = (Button) screen.findViewById(R.id.bt1);
        assertEquals(theme, bt1.getTextColors().getColorForState(PRESSED, 0));
        assertEquals(color(screen, R.color.color_font_black_grey), bt1.getTextColors().getColorForState(IDLE, 0));
        RadioButton ra1 = (RadioButton) screen.findViewById(R.id.ra1);
        RadioButton ra2 = (RadioButton) screen.findViewById(R.id.ra2);
        assertTrue(ra1.isChecked());
        assertEquals(theme, ra1.getCurrentTextColor());
        assertEquals(color(screen, R.color.color_font_black_grey), ra2.getCurrentTextColor());
    }

    /**
     * The resource id behind the background's current state, which tells which drawable is
     * showing.
     */
    private static int shownArt(Button b) {
        return shadowOf(b.getBackground().getCurrent()).getCreatedFromResId();
    }

    @Test
    public void switchButtonFlipsTheRoleAndTheColours() {
        StyleTestActivty student = Robolectric.buildActivity(StyleTestActivty.class).setup().get();
        assertTrue(student.findViewById(R.id.rootView) instanceof SwitchLinearLayout);
        // The first screen shows the student colours, green.
        assertColours(student, color(student, R.color.color_green_topBar));
        assertEquals(R.drawable.select_button_green_normal, shownArt((Button) student.findViewById(R.id.bt1)));

        student.findViewById(R.id.bt4).performClick();
        // The role is stored, so the restarted screen can read it.
        assertTrue(StatusBarTool.isLoginByTeacher(student));
        assertTrue(student.isFinishing());
        Intent again = shadowOf(student).getNextStartedActivity();
        assertEquals(StyleTestActivty.class.getName(), again.getComponent().getClassName());

        // Built from the restart intent, the new screen reads the teacher role and shows blue.
        StyleTestActivty teacher = Robolectric.buildActivity(StyleTestActivty.class, again).setup().get();
        assertColours(teacher, color(teacher, R.color.color_blue_topBar));
        assertEquals(R.drawable.select_button_blue_normal, shownArt((Button) teacher.findViewById(R.id.bt1)));

        teacher.findViewById(R.id.bt4).performClick();
        // A second tap flips the role back to student.
        assertEquals(false, StatusBarTool.isLoginByTeacher(teacher));
    }
}
