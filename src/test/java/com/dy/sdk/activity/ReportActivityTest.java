/*
 * Tests ReportActivity: a reason picked from the reportArr list is sent to the backend's reports
 * together with the target id, the type and an optional message list, and the screen finishes.
 * Sending with no reason picked, or with a refused token, shows a toast and stores nothing. Also
 * covers ReportDetailActivity, the rules screen the report screen opens, and how it builds its
 * title and text from a given word. Every screen built through open is destroyed in tearDown.
 */
package com.dy.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.sdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** S3: content is reported with a reason; the report rules screen. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private Application app;
    private Backend backend;
    private String token;

    /**
     * Controllers of every screen opened by a test, closed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        token = backend.store.newUser().token;
    }

    @After
    public void tearDown() {
        // the user leaves the screens: their timers, which record the time spent, end with them
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully sets up any screen type, and records its controller for teardown.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void pick(ListView list, int row) {
        // The position and the id passed are both the row number, and the row's view is the list's
        // child at that index.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void reportReachesTheServerWithItsReason() {
        ReportActivity report = open(ReportActivity.class,
                ReportActivity.getJumpIntent(token, "e1", app, ReportActivity.TYPE_COURSE));
        ListView reasons = report.findViewById(R.id.listView);
        String[] all = app.getResources().getStringArray(R.array.reportArr);
        // One row per reportArr string; text_message stays hidden when no message list is given.
        assertEquals(all.length, reasons.getAdapter().getCount());
        assertEquals(View.GONE, report.findViewById(R.id.text_message).getVisibility());

        pick(reasons, 2);
        // The picked row shows its img mark.
        assertEquals(View.VISIBLE, reasons.getChildAt(2).findViewById(R.id.img).getVisibility());
        report.findViewById(R.id.bt_send).performClick();
        // Sending finishes the screen at once, before the server answers; the success toast comes
        // later.
        assertTrue(report.isFinishing());
        Host.waitFor("the report", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.reportSucceed), ShadowToast.getTextOfLatestToast());

        assertEquals(1, backend.store.reports.size());
        JsonObject sent = backend.store.reports.get(0);
        assertEquals(all[2], sent.get("content").getAsString());
        // TYPE_COURSE is sent as course, and the target id as tid.
        assertEquals("course", sent.get("type").getAsString());
        assertEquals("e1", sent.get("tid").getAsString());
    }

    @Test
    public void noReasonNoReport() {
        ReportActivity report = open(ReportActivity.class,
                ReportActivity.getJumpIntent(token, "e1", app, ReportActivity.TYPE_COURSE));
        // Sending with no row picked.
        report.findViewById(R.id.bt_send).performClick();
        assertFalse(report.isFinishing());
        assertEquals(app.getString(R.string.selectReportContent), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.reports.isEmpty());
    }

    @Test
    public void onlyTheLastPickedReasonIsMarkedAndSent() {
        ReportActivity report = open(ReportActivity.class,
                ReportActivity.getJumpIntent(token, "c9", app, Arrays.asList("m1", "m2"), ReportActivity.TYPE_COMMENT));
        assertEquals(View.VISIBLE, report.findViewById(R.id.text_message).getVisibility());
        ListView reasons = report.findViewById(R.id.listView);
        pick(reasons, 0);
        // Picking row 4 after row 0 clears row 0's mark, and only row 4's reason is sent.
        pick(reasons, 4);
        assertEquals(View.GONE, reasons.getChildAt(0).findViewById(R.id.img).getVisibility());
        report.findViewById(R.id.bt_send).performClick();
        Host.waitFor("the report", () -> !backend.store.reports.isEmpty());
        JsonObject sent = backend.store.reports.get(0);
        assertEquals(app.getResources().getStringArray(R.array.reportArr)[4], sent.get("content").getAsString());
        // The message list is sent as a JSON array, in the order it was given.
        assertEquals("[\"m1\",\"m2\"]", sent.get("list").toString());
    }

    @Test
    public void refusedReportSaysItFailed() {
        ReportActivity report = open(ReportActivity.class,
                ReportActivity.getJumpIntent("nobody", "e1", app, ReportActivity.TYPE_USR));
        pick(report.findViewById(R.id.listView), 1);
        report.findViewById(R.id.bt_send).performClick();
        Host.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.reportError), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store.reports.isEmpty());
    }

    @Test
    public void rulesScreenNamesTheWordItIsGiven() {
        ReportActivity report = open(ReportActivity.class,
                ReportActivity.getJumpIntent(token, "e1", app, ReportActivity.TYPE_COURSE));
        report.findViewById(R.id.tv_reportDetail).performClick();
        // The tap's start is only recorded, so the rules screen is built from that intent.
        Intent rules = shadowOf(report).getNextStartedActivity();
        ReportDetailActivity plain = open(ReportDetailActivity.class, rules);
        // Without a word, the text is the reportDetailText resource unchanged.
        assertEquals(app.getString(R.string.reportDetailText), ((TextView) plain.findViewById(R.id.tv_1)).getText().toString());

        ReportDetailActivity named = open(ReportDetailActivity.class,
                ReportDetailActivity.getJumpIntent("投诉", app));
        // With a word, the title is that word followed by 须知.
        assertEquals("投诉须知", ((TextView) named.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) named.findViewById(R.id.tv_1)).getText().toString();
        // The text uses the given word and does not contain 举报.
        assertTrue(text.contains("投诉"));
        assertFalse(text.contains("举报"));
    }
}
