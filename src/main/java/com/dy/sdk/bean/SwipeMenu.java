/*
 * Holds the swipe-revealed buttons for one list row, together with the context used to build their
 * views. getMenuItems hands out the backing list itself, so changes to it show in the menu.
 */
package com.dy.sdk.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuListView row shows when it is swiped left. A SwipeMenuCreator fills one
 * for each row with addMenuItem.
 */
public class SwipeMenu {

    private Context mContext;
    /**
     * Buttons are kept in the order they were added.
     */
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    /**
     * One button: its text, background colour and width in pixels.
     */
    public static class SwipeMenuItem {
        public String title;
        /**
         * A colour value, not a resource id.
         */
        public int background;
        public int width;

        public SwipeMenuItem(String title, int background, int width) {
            this.title = title;
            this.background = background;
            this.width = width;
        }
    }
}
