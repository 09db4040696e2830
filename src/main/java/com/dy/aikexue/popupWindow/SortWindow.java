/*
 * A drop-down list of sort types whose selection lives in the static SearchExamFragment.sortType.
 * The adapter reads that field to mark the current row. A row tap writes the field, resets paging,
 * requests the list again and closes the window. showPopupWindow is the one entry point and works
 * as a toggle on its anchor view.
 */
package com.dy.aikexue.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.fragment.SearchExamFragment;

/**
 * 排序弹窗: one row per sort type (R.array.sort_types; the row's position is the value sent as
 * "sort"). A tap sets SearchExamFragment.sortType and loads the list again from its first page.
 */
public class SortWindow extends PopupWindow {
    /**
     * Kept for inflating rows and reading colours in the adapter.
     */
    private final Activity ctx;
    private final String[] sortTypes;

    public SortWindow(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        // Read once; both the row count and each row's text come from this array, so row position
        // and sort value stay in step.
        sortTypes = ctx.getResources().getStringArray(R.array.sort_types);
        View content = View.inflate(ctx, R.layout.popup_sort, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so the window takes key events and reacts to taps
        // outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.filterRightGreen)));

        ListView lvSort = (ListView) content.findViewById(R.id.lv_sort);
        lvSort.setAdapter(new SortAdapter());
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // sortType is written before the reload, so getSortExam and the adapter's tick
                // (the next time it draws) both see the new value.
                SearchExamFragment.sortType = position;
                SearchExamFragment.initPage();
                SearchExamFragment.getSortExam();
                dismiss();
            }
        });
    }

    /**
     * Toggle: a call while the window is shown closes it instead of showing it again.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }

    private class SortAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sortTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return sortTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_sort_type, null);
            }
            TextView tvSortType = (TextView) convertView.findViewById(R.id.sortType);
            ImageView imgTick = (ImageView) convertView.findViewById(R.id.icon_selected);
            LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item_sort);
            // A sort has one choice, so there is no checkbox, only the tick.
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
            tvSortType.setText(sortTypes[position]);
            BaseApp.setFont(tvSortType);
            // A reused row may have been the selected one before, so both the tick and the
            // background are set in either case.
            boolean selected = position == SearchExamFragment.sortType;
            imgTick.setVisibility(selected ? View.VISIBLE : View.GONE);
            layoutItem.setBackgroundColor(ctx.getResources().getColor(
                    selected ? R.color.filterRightSelectedGreen : R.color.filterRightGreen));
            return convertView;
        }
    }
}
