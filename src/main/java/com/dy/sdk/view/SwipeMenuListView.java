/*
 * Turns horizontal drags on list rows into swipes of that row's SwipeMenuLayout, while vertical
 * drags scroll the list as usual. setAdapter wraps the caller's adapter so every row view is a
 * SwipeMenuLayout carrying the menu the SwipeMenuCreator built. onInterceptTouchEvent and
 * onTouchEvent then share mTouchState, the down point and mTouchView across one gesture. A down
 * fixes which row is touched, the first move past the touch slop picks swipe or scroll, and up or
 * cancel settles the row open or closed. Menu button clicks come back through
 * SwipeMenuAdapter.onMenuClick to the OnMenuItemClickListener.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.dy.sdk.bean.SwipeMenu;
import com.dy.sdk.feature.SwipeMenuCreator;

/**
 * A ListView whose rows slide left to show the buttons the SwipeMenuCreator puts into each row's
 * SwipeMenu. A row swipes only when a BaseSwipListAdapter allows its position. A row let go more
 * than half open opens fully, otherwise it closes; a touch on another row closes the open one.
 */
public class SwipeMenuListView extends ListView {

    public static final int TOUCH_STATE_NONE = 0;
    public static final int TOUCH_STATE_X = 1;//横向滑动菜单
    public static final int TOUCH_STATE_Y = 2;//纵向滚动列表

    /**
     * Reset to NONE on every ACTION_DOWN and decided once per gesture, on the first move past the
     * slop; reset again on up or cancel.
     */
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * Distance in pixels a finger must move before a drag counts as a swipe or a scroll; read in
     * both constructors because each calls a different super constructor.
     */
    private int mTouchSlop;
    /**
     * The row under the last ACTION_DOWN, or null when the down hit no SwipeMenuLayout; it is kept
     * after the gesture so the next down can close it if it was left open.
     */
    private SwipeMenuLayout mTouchView;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public interface OnMenuItemClickListener {
        /**
         * Returns false to close the menu after the click.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * TOUCH_STATE_X while a row is being swiped, TOUCH_STATE_Y while the list scrolls, else
     * TOUCH_STATE_NONE.
     */
    public int getmTouchState() {
        return mTouchState;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // After wrapping, getAdapter returns the SwipeMenuAdapter, and the caller's adapter comes
        // back through getWrappedAdapter; a null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is fed to onTouchEvent here so the down point, state and touched row are
        // recorded even when a child view goes on to consume the gesture; returning false leaves
        // the down to that child.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchEvent(ev);
            return false;
        }
        // Once the gesture is a swipe, every later event is taken from the children and goes to
        // onTouchEvent, so a child that was tracking the finger receives a cancel.
        return mTouchState == TOUCH_STATE_X || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index; a down outside any row gives
                // INVALID_POSITION, and getChildAt returns null for that out-of-range index.
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                SwipeMenuLayout touched = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // Only a different row that is at least partly open is closed; a down on the open
                // row itself leaves it open so it can be dragged shut or tapped.
                if (mTouchView != null && mTouchView != touched && mTouchView.getOffset() > 0) {
                    mTouchView.closeMenu();
                }
                mTouchView = touched;
                break;
            case MotionEvent.ACTION_MOVE:
                // dx grows as the finger moves left, the direction that opens the menu; dy is
                // positive downwards.
                float dx = mDownX - ev.getX();
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_STATE_NONE) {
                    // Vertical is tested first, so a diagonal move past the slop on both axes
                    // becomes a scroll; a horizontal move on no row, or on a row whose swipe is
                    // disabled, leaves the state NONE and the list handles it.
                    if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchView != null && mTouchView.getSwipEnable()) {
                        mTouchState = TOUCH_STATE_X;
                    }
                }
                if (mTouchState == TOUCH_STATE_X) {
                    // The drag is measured from the row's resting place, and an open row rests at
                    // its menu width. Example: menu width 200, row open, finger moved 40 px right,
                    // so dx is -40 and swipe gets 160.
                    int start = mTouchView.isOpen() ? mTouchView.getMenuWidth() : 0;
                    mTouchView.swipe(start + (int) dx);
                    // Returning true keeps ListView from scrolling or starting a click while a row
                    // is being swiped.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    // Integer half of the menu width decides the outcome: with width 200, an
                    // offset of 101 or more opens the menu and 100 or less closes it.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        mTouchView.openMenu();
                    } else {
                        mTouchView.closeMenu();
                    }
                    mTouchState = TOUCH_STATE_NONE;
                    return true;
                }
                mTouchState = TOUCH_STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts each row of the caller's adapter into a SwipeMenuLayout with that row's menu.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuClickListener {

        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled row keeps its SwipeMenuLayout and its menu, and only the inner content
            // view is rebound by the caller's adapter; the menu is closed first so a row left open
            // at another position does not reappear open.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.closeMenu();
                mAdapter.getView(position, layout.getContentView(), parent);
            } else {
                // The menu is built once, when a layout is made, and stays with that layout for
                // whatever position it is recycled to; with no creator the menu stays empty.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) mMenuCreator.create(menu);
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent), menu, this);
            }
            // The position is stored on the layout because onMenuClick reports it, and recycling
            // changes it.
            layout.setPosition(position);
            // Swipe permission is set only for a BaseSwipListAdapter; any other adapter leaves
            // whatever value the layout already holds.
            if (mAdapter instanceof BaseSwipListAdapter) {
                layout.setSwipEnable(((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
            }
            return layout;
        }

        @Override
        public void onMenuClick(SwipeMenuLayout layout, int index) {
            // Short-circuit: with no listener keepOpen is false, so the menu closes after any
            // button click.
            boolean keepOpen = mOnMenuItemClickListener != null
                    && mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
            if (!keepOpen) layout.closeMenu();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the same view type, so ListView may hand any recycled
            // SwipeMenuLayout to any position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
