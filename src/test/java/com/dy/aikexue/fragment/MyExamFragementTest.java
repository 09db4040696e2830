/*
 * Tests the "my experiments" tab of MainActivity, reached through iv_btn2. Each test seeds owned
 * ids for the current user's token in the backend store and records local versions with
 * MyExamsUtils. openTab then waits for the list to reach a row count and lays it out. Row Stage,
 * the update and open views, and the badge MainActivity.imgPoint are compared with what local
 * versus server versions should give. Static state of MyExamFragement is reset in setUp, and row
 * views are inflated fresh from the adapter rather than read from the screen.
 */
package com.dy.aikexue.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dy.aikexue.Host;
import com.dy.aikexue.Launcher;
import com.dy.aikexue.R;
import com.dy.aikexue.Utils.MyExamsUtils;
import com.dy.aikexue.activity.ExamDetailActivity;
import com.dy.aikexue.activity.ExamPackageActivity;
import com.dy.aikexue.activity.MainActivity;
import com.dy.aikexue.beans.UserData;
import com.dy.aikexue.beans.myExamBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MyExamFragementTest {
    /**
     * Taken from Host.backend() before each test; its store holds the users' owned ids and its
     * routes can be swapped.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Host.backend();
        // each test starts the app's process afresh: nothing is kept from an earlier one
        MyExamFragement.allExamsOfUser = null;
        // Both are static fields of MyExamFragement; they are set back to their starting values
        // before the app is launched.
        MyExamFragement.updateNum = 0;
    }

    /** J6: the user's experiments, "update" where the server has a newer version, counted on the badge. */
    @Test
    public void listsMyExperimentsWithUpdateMarksAndBadge() {
        MainActivity activity = Launcher.launchPastSplash();
        // The user record is keyed by the token the app keeps in UserData, so the ids put here are
        // what the tab receives for this session.
        Store.User u = backend.store.user(new UserData(activity).getToken());
        // The assertions below expect rows in descending order of these values: e1 (3), e3 (2), p1
        // (1).
        u.owned.put("p1", 1L);
        u.owned.put("e3", 2L);
        u.owned.put("e1", 3L);
        // The new instance is discarded; it is built with the activity before the static
        // setMyexamsToLocal calls that record local versions.
        new MyExamsUtils(activity);
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e1", 1)); // the server has version 2
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e3", 3)); // the server has version 3

        ListView list = openTab(activity, 3);
        assertEquals("e1", row(list, 0).Id);
        // Stage is StageUpdate only where the local version is below the server's (1 against 2).
        // Equal versions (3 and 3) and ids never stored locally, such as the package p1, get
        // StageOpen.
        assertEquals(myExamBean.StageUpdate, row(list, 0).Stage);
        assertEquals(myExamBean.StageOpen, row(list, 1).Stage); // e3, same version
        assertEquals(myExamBean.StageOpen, row(list, 2).Stage); // p1, never kept locally
        View first = rowView(list, 0);
        assertEquals("光的折射", ((TextView) first.findViewById(R.id.tv_expName)).getText().toString());
        // An update row shows btn_update and hides iv_open; an open row shows iv_open and hides
        // btn_update.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.iv_open).getVisibility());
        assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.iv_open).getVisibility());
        assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.btn_update).getVisibility());

        // Only e1 is behind, so the badge reads "1". Its position is checked only once layout has
        // given it a height.
        assertEquals(View.VISIBLE, MainActivity.imgPoint.getVisibility());
        assertEquals("1", MainActivity.imgPoint.getText().toString());
        // drawn on the tab's image, not pushed out of it
        Host.waitFor("the badge drawn", () -> MainActivity.imgPoint.getHeight() > 0);
        assertTrue(MainActivity.imgPoint.getBottom() <= activity.findViewById(R.id.iv_btn2).getBottom());

        // Row 2 is a package and opens ExamPackageActivity; row 0, though marked for update, opens
        // ExamDetailActivity with its id.
        list.performItemClick(rowView(list, 2), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamPackageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1", started.getStringExtra("id"));
        list.performItemClick(rowView(list, 0), 0, 0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("e1", started.getStringExtra("id"));
    }

    /** The badge counts every experiment to update, and hides when none is. */
    @Test
    public void badgeCountsUpdatesAndHidesWithNone() {
        // The controller is kept so the activity can later be paused, stopped and restarted, as
        // when returning from another page.
        ActivityController<MainActivity> controller = Launcher.start();
        MainActivity activity = controller.get();
        Host.waitFor("the splash to go", () -> activity.splash.getVisibility() == View.GONE);
        Store.User u = backend.store.user(new UserData(activity).getToken());
        u.owned.put("e1", 1L);
        u.owned.put("e3", 2L);
        new MyExamsUtils(activity);
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e1", 1));
        // Both local versions are one behind the server (e1 at 2, e3 at 3), so the badge counts 2.
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e3", 2));

        openTab(activity, 2);
        assertEquals(View.VISIBLE, MainActivity.imgPoint.getVisibility());
        assertEquals("2", MainActivity.imgPoint.getText().toString());

        // both brought up to date (as the detail page does): back from there, nothing is to update
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e1", 2));
        // Raising the local versions alone does not hide the badge; the stop and restart below
        // must make the tab count again.
        MyExamsUtils.setMyexamsToLocal(new myExamBean("e3", 3));
        controller.pause().stop();
        controller.restart().start().resume();
        Host.waitFor("the badge to hide", () -> MainActivity.imgPoint.getVisibility() == View.GONE);
    }

    /** J6: a new user's list is empty. */
    @Test
    public void emptyListSaysSo() {
        MainActivity activity = Launcher.launchPastSplash();
        // The new user has no owned ids, so the server's list is empty.
        activity.findViewById(R.id.iv_btn2).performClick();
        Host.waitFor("the empty note", () -> {
            View v = activity.myexamFragment.getView();
            return v != null && "您的实验列表为空".equals(((TextView) v.findViewById(R.id.textView2)).getText().toString());
        });
        View v = activity.myexamFragment.getView();
        // The error layout also serves as the empty note here: it is visible with the empty text,
        // but its retry button loadErr_btn stays gone.
        assertEquals(View.VISIBLE, v.findViewById(R.id.loading_error_layout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.loadErr_btn).getVisibility());
        assertEquals(0, ((ListView) v.findViewById(R.id.lv_myexam)).getAdapter().getCount());
        assertEquals(View.GONE, MainActivity.imgPoint.getVisibility());
    }

    /** J6: after a network error, retry with the server back shows the user's experiments. */
    @Test
    public void retryAfterANetworkErrorShowsTheList() {
        MainActivity activity = Launcher.launchPastSplash();
        backend.store.user(new UserData(activity).getToken()).owned.put("e1", 1L);
        Backend.Route listMyExam = backend.route("/usr/api/listMyExam");
        java.util.concurrent.atomic.AtomicInteger refused = new java.util.concurrent.atomic.AtomicInteger();
        // Every listMyExam call is counted and fails with an IOException; opening the tab is
        // expected to make exactly two calls.
        backend.route("/usr/api/listMyExam", req -> {
            refused.incrementAndGet();
            throw new java.io.IOException("down");
        });
        activity.findViewById(R.id.iv_btn2).performClick();
        // Both refusals are awaited and then settled before the route is restored, so neither of
        // the tab's calls reaches the working handler.
        Host.waitFor("the tab's two asks refused", () -> refused.get() == 2);
        Host.settle();
        backend.route("/usr/api/listMyExam", listMyExam);

        View retry = activity.myexamFragment.getView().findViewById(R.id.loadErr_btn);
        // isShown is true only if the button and all its ancestors are visible, so the error
        // layout itself must be on screen.
        assertTrue(retry.isShown());
        retry.performClick();
        // openTab clicks the tab again and waits until the retried request has filled the list
        // with its one row.
        ListView list = openTab(activity, 1);
        assertEquals("e1", row(list, 0).Id);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.myexamFragment.getView().findViewById(R.id.loading_error_layout).getVisibility());
    }

    /** Opens the second tab and waits for its list to hold n rows. */
    private static ListView openTab(MainActivity activity, int n) {
        activity.findViewById(R.id.iv_btn2).performClick();
        Host.waitFor(n + " rows", () -> {
            View v = activity.myexamFragment.getView();
            return v != null && ((ListView) v.findViewById(R.id.lv_myexam)).getAdapter().getCount() == n;
        });
        ListView list = (ListView) activity.myexamFragment.getView().findViewById(R.id.lv_myexam);
        // The list is measured and laid out at 720×2000 pixels so it has a definite size before
        // the tests inspect it.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    private static myExamBean row(ListView list, int i) {
        // Reads the adapter's data item, independent of which rows are on screen.
        return (myExamBean) list.getAdapter().getItem(i);
    }

    private static View rowView(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row for position i; visibility
        // checks and item clicks use this fresh view.
        return list.getAdapter().getView(i, null, list);
    }
}
