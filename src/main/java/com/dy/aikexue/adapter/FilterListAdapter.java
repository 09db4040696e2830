/*
 * Backs a filter list whose first row is a heading and whose remaining rows are selectable tags,
 * drawing a tick and a highlighted background on selected rows. Each getView call also refreshes
 * static state in FilterWindow. It calls FilterWindow.checkNoSelected with the heading row's type
 * name, then recounts the selected tags into FilterWindow.selectedCount. A null list passed to the
 * constructor is replaced with an empty one, so getCount returns 0.
 */
package com.dy.aikexue.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.aikexue.beans.FilterBean;
import com.dy.aikexue.popupWindow.FilterWindow;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {
    public final Context context;
    private List<FilterBean> data = null;

    public FilterListAdapter(Context context,List<FilterBean> data) {
        this.context = context;
        this.data = (data == null ? new ArrayList<FilterBean>(0) : data);
    }

    private class MyViewHolder {
        ImageView img_tick;
        TextView tv_sortType;
        LinearLayout layout_item_sort;
        ImageView img_checkbox;

        public MyViewHolder(View item) {
            img_tick = (ImageView) item.findViewById(R.id.icon_selected);
            tv_sortType = (TextView) item.findViewById(R.id.sortType);
            layout_item_sort = (LinearLayout) item.findViewById(R.id.layout_item_sort);
            img_checkbox = (ImageView) item.findViewById(R.id.checkbox);
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recounts from index 1 because row 0 is a heading. For example, with rows 0, 2 and 3 selected
     * the count is 2.
     */
    public void updateSelectedCount() {
        FilterWindow.selectedCount = 0;
        final int len = data.size();
        for (int i = 1; i < len; i++) {//data.get(0)只作為显示使用
            if (data.get(i).isSelected()) {
                FilterWindow.selectedCount++;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder mViewHolder;
        FilterBean sortKind = data.get(position);
        if (convertView == null) {
            final View item_menu = View.inflate(context, R.layout.item_sort_type, null);
            mViewHolder = new MyViewHolder(item_menu);
            item_menu.setTag(mViewHolder);
            convertView = item_menu;
        }else
            mViewHolder = (MyViewHolder) convertView.getTag();

        // The checkbox is hidden only on the heading row at position 0.
        mViewHolder.img_checkbox.setVisibility(position ==0 ? View.GONE : View.VISIBLE);
        // Reading data.get(0) works here because getView is called only for positions below
        // getCount, so the list is non-empty.
        final String  TypeName =data.get(0).getTypeName();
        mViewHolder.tv_sortType.setText(sortKind.getTagName());
        // checkNoSelected runs before the recount, so selectedCount reflects the selection flags
        // as they stand after it returns.
        FilterWindow.checkNoSelected(TypeName);
        updateSelectedCount();
        // Both branches set the tick and the background, so a recycled row does not keep the
        // previous tag's selection look.
        if (sortKind.isSelected()) {
            mViewHolder.img_tick.setVisibility(View.VISIBLE);
            mViewHolder.layout_item_sort.setBackgroundColor(context.getResources().getColor(R.color.filterRightSelectedGreen));
        } else {
            mViewHolder.img_tick.setVisibility(View.GONE);
            mViewHolder.layout_item_sort.setBackgroundColor(context.getResources().getColor(R.color.filterRightGreen));
        }

        return convertView;
    }


}
