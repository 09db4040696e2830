/*
 * Adapter base that reuses row views. On the first use of a row, getView inflates getItemLayoutId,
 * builds a holder with onCreateViewHolder and stores it as the view's tag. A recycled row gives
 * its holder back from that tag, so onCreateViewHolder runs once per inflated view.
 * onBindViewHolder then fills the holder for each position.
 */
package com.dy.sdk.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * @description 带ViewHolder的适配器基类，继承于CommonAdapter
 */
public abstract class ViewHolderAdapter<T, VH extends CommonAdapter.ViewHolder> extends CommonAdapter<T> {

    public ViewHolderAdapter() {
        super();
    }

    public ViewHolderAdapter(Context context, List<T> data) {
        super(context, data);
    }

    /**
     * 返回具体的Item的布局id
     *
     * @return
     */
    @LayoutRes
    public abstract int getItemLayoutId();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH vh;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), null);
            vh = onCreateViewHolder(convertView, parent);
            convertView.setTag(vh);
        } else {
            // Relies on every recycled view having come from this method, since only those carry a
            // holder tag.
            vh = (VH) convertView.getTag();
        }
        // An exception while binding is printed and swallowed, and the row view is still returned.
        try {
            onBindViewHolder(vh, getItem(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 创建ViewHolder
     * @param convertView
     * @param parent
     * @return
     */
    public abstract VH onCreateViewHolder(View convertView, ViewGroup parent);

    /**
     * 绑定ViewHolder，用于数据填充和部分点击事件绑定。若绑定事件较多，推荐绑定代码块移动到onCreateViewHolder
     *
     * @param holder
     * @param entry
     * @param position
     */
    public abstract void onBindViewHolder(VH holder, T entry, int position);


}
