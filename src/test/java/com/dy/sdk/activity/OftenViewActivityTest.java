/*
 * Drives the OftenViewActivity demo screen. It checks how the CircleLoading views change over time
 * and after a tap, that bt1 opens and then closes a DateSelectDialog, and that the select button
 * shows a PopupWindow. Each test gets a fresh screen, which is destroyed after the test.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupWindow;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.dy.sdk.view.CircleLoading;
import com.dy.sdk.view.dialog.DateSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * S18: the common-controls demo. Its circles spin, then show a check (c1) and a cross (c2) after
 * five seconds and spin again on a tap; bt1 (android:onClick="doClick") opens and closes the date
 * dialog; the select button drops the single-select popup.
 */
@RunWith(RobolectricTestRunner.class)
public class OftenViewActivityTest {
    private ActivityController<OftenViewActivity> controller;
    private OftenViewActivity screen;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(OftenViewActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the screen through its whole teardown before the next test builds a new one.
        controller.pause().stop().destroy();
    }

    private CircleLoading circle(int id) {
        return (CircleLoading) screen.findViewById(id);
    }

    @Test
    public void circlesSettleAfterFiveSecondsAndSpinAgainOnATap() {
        // Starting states: c1 and c2 loading, c3 fork, c4 cancel, c5 showing progress.
        assertTrue(circle(R.id.c1).isLoading());
        assertTrue(circle(R.id.c2).isLoading());
        assertTrue(circle(R.id.c3).isFork());
        assertTrue(circle(R.id.c4).isCancel());
        assertTrue(circle(R.id.c5).isShowProgress());

        // After the delay c1 reports isCancel and c2 reports isFork.
        Host.waitFor("c1 checked and c2 crossed", () -> circle(R.id.c1).isCancel() && circle(R.id.c2).isFork());
        Host.waitFor("c5's progress to move", () -> circle(R.id.c5).getProgress() > 0f);

        // Only c1 returns to loading on its tap; c2 keeps its fork state.
        circle(R.id.c1).performClick();
        assertTrue(circle(R.id.c1).isLoading());
        assertTrue(circle(R.id.c2).isFork());
    }

    @Test
    public void doClickOpensAndClosesTheDateDialog() {
        // A click on bt1 reaches doClick through the layout's onClick attribute.
        screen.findViewById(R.id.bt1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DateSelectDialog);
        assertTrue(dialog.isShowing());
        // Appending "" and parsing makes the check hold whether getYear returns a number or a
        // String.
        assertEquals(2013, Integer.parseInt(((DateSelectDialog) dialog).getYear() + ""));

        // A second click on bt1 dismisses the same dialog.
        screen.findViewById(R.id.bt1).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectButtonDropsThePopup() {
        screen.findViewById(R.id.select).performClick();
        // The application's shadow keeps the most recently shown popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
    }
}
