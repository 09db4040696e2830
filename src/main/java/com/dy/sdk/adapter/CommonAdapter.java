/*
 * Base list adapter that holds a context and a List, which subclasses turn into rows through
 * getView. Every method that adds, removes or clears items calls notifyDataSetChanged afterwards
 * so the attached list view redraws. The list passed to init or refresh is kept by reference, so
 * edits made through the adapter change the caller's list and the other way round.
 */
package com.dy.sdk.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * @description 适配器基类
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;//环境上下文
    protected List<T> mData;//数据源

    /**
     * Leaves mData null. init must run before any other method, or the list calls throw.
     */
    public CommonAdapter() {
    }

    public CommonAdapter(Context context, List<T> data) {
        init(context, data);
    }

    public void init(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    /**
     * 返回数据条目数
     */
    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * 返回列表项
     * @param position
     * @return
     */
    @Override
    public T getItem(int position) {

        // An out-of-range position gives null instead of an exception.
        return checkPositionIsOutOfRange(position) ? null : mData.get(position);
    }

    public T getLastItem(){
        return mData.isEmpty() ? null : mData.get(mData.size() - 1);
    }

    public T getFirstItem(){
        return mData.isEmpty() ? null : mData.get(0);
    }

    public int getLastItemPosition() {
        // For an empty list this returns -1.
        return mData.size() - 1;
    }

    /**
     * 返回列表项id
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it stays stable only while the list order does.
        return position;
    }

    /**
     * 根据数据条目刷新列表
     *
     * @param data
     */
    public void refresh(List<T> data) {

        // A null argument empties the list already held. Any other list replaces the held
        // reference and is not copied.
        if (data == null) {
            mData.clear();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    /**
     * 清理数据
     */
    public void clean() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 清楚并更新数据
     * @param data
     */
    public void cleanAndRefresh(List<T> data) {
        // The old list is emptied first. If data is that same list, it ends up empty.
        mData.clear();
        refresh(data);
    }

    /**
     * 检查数组下标是否越界
     */
    public boolean checkPositionIsOutOfRange(int position) {
        return position < 0 || position >= mData.size();
    }

    /**
     * 增量添加数据
     * @param data
     */
    public void addAll(List<T> data) {
        addAll(data, false);
    }

    /**
     * A null list is ignored without a redraw. A head insert puts data at the front in its own
     * order.
     */
    public void addAll(List<T> data, boolean isAddHead) {
        if (data != null) {
            if (isAddHead) {
                mData.addAll(0, data);
            } else {
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    public void add(T t) {
        add(t, false);
    }

    /**
     * Null items are ignored and cause no redraw.
     */
    public void add(T t, boolean isAddHead) {
        if (t != null) {
            if (isAddHead) {
                mData.add(0, t);
            } else {
                mData.add(t);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 删除指定的列表项
     * @param t
     * @return 是否删除成功
     */
    public boolean remove(T t) {
        // Removes the first element equal to t, and redraws only when something was removed.
        boolean removed = mData.remove(t);
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    public boolean remove(int position) {
        // An out-of-range position returns false instead of throwing.
        boolean removed = !checkPositionIsOutOfRange(position)
                && mData.remove(position) != null;
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * 需要子类实现此方法
     */
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * ViewHolder基类,也可不使用此基类
     */
    public static class ViewHolder {
        /**
         * The inflated row view whose children findViewById looks up.
         */
        public View mParent;//Item布局

        public ViewHolder(View parent) {
            mParent = parent;
        }

        public View findViewById(@IdRes int id) {
            return mParent.findViewById(id);
        }
    }
}
