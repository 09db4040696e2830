package com.dy.sdk.view;

import android.widget.BaseAdapter;

/**
 * SwipListView 可滑动删除 adapter 基类
 *
 */
public abstract class BaseSwipListAdapter extends BaseAdapter {
    /**
     * 当前项是否能滑动，返回false表示不能滑动，true能滑动
     *
     * @param position
     * @return true if the position is swipe enabled, false otherwise
     */
    public boolean getSwipEnableByPosition(int position) {
        // Every row can swipe unless a subclass overrides this per position.
        return true;
    }

}
