/*
 * Holds a content view plus a horizontal row of menu buttons built from a SwipeMenu, with the menu
 * laid out just past the content's right edge. mOffset is set by swipe, openMenu and closeMenu,
 * and on the next layout it shifts both children left by that many pixels, sliding the menu into
 * view. The row's height comes from the content alone, and the menu is stretched to match. Each
 * button click reports its index to the listener given at construction, and mPosition is only
 * stored for callers.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dy.sdk.bean.SwipeMenu;

/**
 * One row of a SwipeMenuListView: the adapter's row, with the row's menu buttons to its right.
 * Swiping moves both left by up to the menu's width.
 */
public class SwipeMenuLayout extends ViewGroup {

    private View mContentView;
    private ViewGroup mMenuView;
    private SwipeMenu mMenu;
    private int mPosition;
    private int mOffset;
    private boolean mSwipEnable = true;

    public SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final OnMenuClickListener listener) {
        super(context);
        mContentView = contentView;
        mMenu = menu;
        mMenuView = new android.widget.LinearLayout(context);
        // Each item becomes a TextView item.width pixels wide, with white text on item.background.
        // The menu's total width is the sum of these widths.
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenu.SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView tv = new TextView(context);
            tv.setText(item.title);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(item.background);
            tv.setTextColor(0xFFFFFFFF);
            // Captured per button so the listener learns which button was tapped.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onMenuClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(tv, new android.widget.LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        addView(mContentView);
        addView(mMenuView);
    }

    public interface OnMenuClickListener {
        void onMenuClick(SwipeMenuLayout layout, int index);
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setSwipEnable(boolean swipEnable) {
        mSwipEnable = swipEnable;
    }

    public boolean getSwipEnable() {
        return mSwipEnable;
    }

    public int getMenuWidth() {
        int width = 0;
        // For example, two items of 180 and 200 px give 380.
        for (SwipeMenu.SwipeMenuItem item : mMenu.getMenuItems()) width += item.width;
        return width;
    }

    /**
     * Moves the row left by distance pixels (0 closed, up to the menu's width).
     */
    public void swipe(int distance) {
        // While swiping is disabled the offset stays where it was. closeMenu below still resets
        // it.
        if (!mSwipEnable) return;
        // Clamped to 0..menu width. With a 380 px menu, swipe(500) gives 380 and swipe(-20) gives
        // 0.
        mOffset = Math.max(0, Math.min(distance, getMenuWidth()));
        requestLayout();
    }

    public boolean isOpen() {
        // Counts as open only when fully swiped, so a menu of width 0 is never open.
        return mOffset > 0 && mOffset == getMenuWidth();
    }

    public int getOffset() {
        return mOffset;
    }

    public void openMenu() {
        swipe(getMenuWidth());
    }

    public void closeMenu() {
        // Skips the mSwipEnable check, so a row can always be closed.
        mOffset = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured with unconstrained height, so it takes its natural height, which
        // becomes the row's height.
        mContentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: width 1080, menu 380, offset 380 places the content at -380..700 and the menu
        // at 700..1080. With offset 0 the menu sits at 1080..1460, off screen.
        mContentView.layout(-mOffset, 0, width - mOffset, height);
        mMenuView.layout(width - mOffset, 0, width - mOffset + getMenuWidth(), height);
    }
}
