/*
 * Places a swipe-menu list of four rows beside the pull-to-refresh list that is given it through
 * setListView, then feeds synthetic touches straight into the swipe list's dispatchTouchEvent.
 * dragLeft presses at x 250 in the middle of a row and moves left in four equal steps without
 * lifting. lift sends ACTION_UP and idles the main looper so open and close scrolls finish before
 * rows are checked. The cases cover how far a drag must go to open a row, the outer list refusing
 * touches only while the swipe list is in its horizontal touch state, menu clicks, locked rows,
 * and closing an open row when another row is touched.
 */
package com.dy.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.sdk.bean.SwipeMenu;
import com.dy.sdk.feature.SwipeMenuCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * S17: rows of a swipe-menu list slide open to their buttons; while a row is being swiped, the
 * pull-to-refresh list around it (SwitchFListView) leaves the touches alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchFListViewTest {
    private Activity activity;
    private SwipeMenuListView swipeList;
    private SwitchFListView pullList;
    private final List<String> clicks = new ArrayList<>();

    /** Rows "mail 0".. "mail 3"; row 1 may not swipe. */
    private static class MailAdapter extends BaseSwipListAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return "mail " + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when the list passes one, so rows scrolled back in keep
            // their TextView.
            TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            tv.setText("mail " + position);
            // The vertical padding gives each row a real height, so the middle y used by dragLeft
            // lands inside one row.
            tv.setPadding(0, 20, 0, 20);
            return tv;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Returning false for row 1 makes it the locked row in the second case.
            return position != 1;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        pullList = new SwitchFListView(activity);
        swipeList = new SwipeMenuListView(activity);
        swipeList.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Two items 80 wide make the open menu 160 wide, which is where the menu's left
                // edge of 300 - 160 comes from.
                menu.addMenuItem(new SwipeMenu.SwipeMenuItem("置顶", Color.GRAY, 80));
                menu.addMenuItem(new SwipeMenu.SwipeMenuItem("删除", Color.RED, 80));
            }
        });
        swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Records the row position and the item title, so a tap on the second item of row
                // 2 reads "2:删除".
                clicks.add(position + ":" + menu.getMenuItems().get(index).title);
                return false;
            }
        });
        swipeList.setAdapter(new MailAdapter());
        pullList.setListView(swipeList);
        // The swipe list gets 300 by 300, enough to show all four rows, so row(n) never finds a
        // row off screen.
        root.addView(swipeList, new LinearLayout.LayoutParams(300, 300));
        root.addView(pullList, new LinearLayout.LayoutParams(300, 100));
        activity.setContentView(root);
        // Idling runs layout, so the rows exist as children before any case reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are the same clock value, and metaState is 0.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private SwipeMenuLayout row(int position) {
        // Children are indexed from the first visible position, so the adapter position must be
        // shifted by it.
        return (SwipeMenuLayout) swipeList.getChildAt(position - swipeList.getFirstVisiblePosition());
    }

    /** Puts a finger on the row and moves it left by dx, without letting go. */
    private void dragLeft(int position, float dx) {
        float y = row(position).getTop() + row(position).getHeight() / 2f;
        swipeList.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 250, y));
        for (int i = 1; i <= 4; i++) {
            // The x positions step from 250 by a quarter of dx each time; with dx 120 they are
            // 220, 190, 160 and 130.
            swipeList.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 250 - dx * i / 4, y));
        }
    }

    private void lift() {
        // The up event's coordinates are not checked, so 0, 0 is enough to end the gesture.
        swipeList.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipedRowOpensItsMenuAndTheOuterListWaits() {
        dragLeft(2, 120);
        assertEquals(SwipeMenuListView.TOUCH_STATE_X, swipeList.getmTouchState());
        // While the swipe list is in TOUCH_STATE_X the outer list's onTouchEvent returns false, so
        // a pull cannot start in the middle of a swipe.
        assertFalse(pullList.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 10)));
        lift();

        assertTrue(row(2).isOpen());
        assertEquals(SwipeMenuListView.TOUCH_STATE_NONE, swipeList.getmTouchState());
        // Once the finger is up the state is back to NONE and the outer list takes touches again.
        assertTrue(pullList.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10)));

        // The row's second child is the menu holding the two item views.
        ViewGroup menu = (ViewGroup) row(2).getChildAt(1);
        assertEquals(300 - 160, menu.getLeft());
        menu.getChildAt(1).performClick();
        assertEquals("[2:删除]", clicks.toString());
        // After the item click the row is closed again.
        assertFalse(row(2).isOpen());
    }

    @Test
    public void shortSwipeClosesAgainAndLockedRowsDoNotMove() {
        // A 60 drag does not open the row: after lift it springs back to offset 0.
        dragLeft(0, 60);
        lift();
        assertFalse(row(0).isOpen());
        assertEquals(0, row(0).getOffset());

        // A 150 drag on the locked row never enters the horizontal state, so the row stays shut.
        dragLeft(1, 150);
        assertEquals(SwipeMenuListView.TOUCH_STATE_NONE, swipeList.getmTouchState());
        lift();
        assertFalse(row(1).isOpen());
    }

    @Test
    public void touchingAnotherRowClosesTheOpenOne() {
        dragLeft(3, 150);
        lift();
        assertTrue(row(3).isOpen());

        float y = row(0).getTop() + 5;
        // A touch down five pixels into row 0, followed by lift, closes the row that was open.
        swipeList.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, y));
        lift();
        assertFalse(row(3).isOpen());
    }
}
