/*
 * Lists test experiments with a 1-based number and their engine key, and drives paging from the
 * binding of the last row. askedAtCount remembers the list size at which more was last requested.
 * Binding the last row again therefore asks nothing new until the list has grown.
 */
package com.dy.aikexue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dy.aikexue.R;
import com.dy.aikexue.activity.TestPlayActivity;
import com.dy.aikexue.beans.myExamBean;

import java.util.List;

/**
 * Rows of the developer test list: each experiment's title and its engine key (abbrTitle). The
 * list is the caller's, held by reference. Showing the last row asks TestPlayActivity for the next
 * page, once for each length the list reaches.
 */
public class TestPlayAdapter extends BaseAdapter {

    private Context mContext;
    private List<myExamBean> mData;
    /**
     * Starts at -1 so the first bind of the last row asks for more at any size. Example: with 20
     * rows, binding row 19 asks and sets 20. Binding row 19 again does nothing. After the list
     * grows to 40, row 39 asks again.
     */
    private int askedAtCount = -1;

    public TestPlayAdapter(Context context, List<myExamBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating against the parent with false gives the row the list's layout params
            // without attaching it.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_test_play, viewGroup, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_test_play_title);
            holder.tvKey = (TextView) view.findViewById(R.id.tv_test_play_key);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        myExamBean exam = mData.get(position);
        // Position 0 shows as "1. ".
        holder.tvTitle.setText((position + 1) + ". " + exam.Title);
        holder.tvKey.setText(exam.abbrTitle);

        // When a page adds nothing, the count stays equal and no further request comes from here.
        // Any context other than TestPlayActivity turns paging off.
        if (position == getCount() - 1 && askedAtCount != getCount() && mContext instanceof TestPlayActivity) {
            askedAtCount = getCount();
            ((TestPlayActivity) mContext).GetNext();
        }
        return view;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvKey;
    }
}
