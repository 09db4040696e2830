/*
 * Robolectric tests of Pull2RefreshListView, driven by synthetic touch events and footer clicks on
 * a list of three rows whose listeners only count their calls. While the head is hidden, its
 * parent's top padding equals minus the head's height. A pull far enough down sets the padding to
 * 0, shows the refreshing tip and calls onRefresh once, and onRefreshComplete hides the head
 * again. The footer calls onLoadMore once per load, until onLoadMoreComplete lets the next click
 * start another.
 */
package com.dy.pull2refresh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dy.pulltorefresh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** S17: a caller's list refreshes when pulled down past its head and loads more from its footer. */
@RunWith(RobolectricTestRunner.class)
public class Pull2RefreshListViewTest {
    private Activity activity;
    private Pull2RefreshListView list;
    private List<String> rows;
    private ArrayAdapter<String> adapter;
    /**
     * JUnit makes a new instance per test, so both counters start at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new Pull2RefreshListView(activity);
        rows = new ArrayList<>();
        for (int i = 1; i <= 3; i++) rows.add("row " + i);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        list.setOnLoadMoreListener(new Pull2RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // Idling runs layout, so the head has its real height; before layout getHeight returns 0,
        // and every pull distance would be 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Every event has x fixed at 100 and only y varies; the event is recycled after dispatch
        // because obtain draws it from a shared pool.
        MotionEvent ev = MotionEvent.obtain(t, t, action, 100, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Drags a finger down from y=50 by the given distance and lets go. */
    private void pull(float distance) {
        touch(MotionEvent.ACTION_DOWN, 50);
        // Five equal steps, then the release at the full distance: a pull of 90 from y=50 moves to
        // 68, 86, 104, 122 and 140, then lifts at 140.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, 50 + distance * i / 5);
        touch(MotionEvent.ACTION_UP, 50 + distance);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tip() {
        return ((TextView) list.findViewById(R.id.tv_head_tipsTextView)).getText().toString();
    }

    private int headHeight() {
        return list.findViewById(R.id.rel_head_contentLayout).getHeight();
    }

    @Test
    public void pullPastTheHeadRefreshesAndCompleteHidesIt() {
        View head = list.findViewById(R.id.rel_head_contentLayout);
        View headRoot = (View) head.getParent();
        // Before any pull, the head is hidden by a top padding equal to minus its height.
        assertEquals(-headHeight(), headRoot.getPaddingTop());

        // This pull is 30 px longer than three head heights, and the short-pull test uses 30 px
        // less, so the two tests bracket the distance that starts a refresh.
        pull(headHeight() * 3 + 30);
        assertEquals(1, refreshes);
        assertEquals(activity.getString(R.string.p2refresh_doing_head_refresh), tip());
        // During the refresh the padding is 0, so the whole head shows.
        assertEquals(0, headRoot.getPaddingTop());

        rows.add(0, "row 0");
        adapter.notifyDataSetChanged();
        // Completing the refresh resets the tip, hides the head again, and shows the last-updated
        // line.
        list.onRefreshComplete();
        assertEquals(activity.getString(R.string.p2refresh_pull_to_refresh), tip());
        assertEquals(-headHeight(), headRoot.getPaddingTop());
        TextView last = (TextView) list.findViewById(R.id.tv_head_lastUpdatedTextView);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertTrue(last.getText().toString().startsWith(activity.getString(R.string.p2refresh_refresh_lasttime)));
    }

    @Test
    public void shortPullSpringsBackWithoutRefreshing() {
        pull(headHeight() * 3 - 30);
        assertEquals(0, refreshes);
        assertEquals(activity.getString(R.string.p2refresh_pull_to_refresh), tip());
        assertEquals(-headHeight(), ((View) list.findViewById(R.id.rel_head_contentLayout).getParent()).getPaddingTop());
    }

    @Test
    public void footerLoadsMoreOnceUntilComplete() {
        View footer = (View) list.findViewById(R.id.load_more).getParent();
        TextView text = (TextView) list.findViewById(R.id.load_more);
        assertEquals(activity.getString(R.string.p2refresh_end_click_load_more), text.getText().toString());

        footer.performClick();
        // The second click comes while a load is running and does not call the listener again.
        footer.performClick();
        assertEquals(1, loads);
        assertEquals(activity.getString(R.string.p2refresh_doing_end_refresh), text.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.pull_to_refresh_progress).getVisibility());

        rows.add("row 4");
        adapter.notifyDataSetChanged();
        list.onLoadMoreComplete();
        assertEquals(activity.getString(R.string.p2refresh_end_click_load_more), text.getText().toString());
        footer.performClick();
        assertEquals(2, loads);
        // Once the first load is complete, the next click starts another load and shows progress
        // again.
        assertFalse(list.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.GONE);
    }
}
