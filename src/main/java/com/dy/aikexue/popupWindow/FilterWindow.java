/*
 * Builds a drop-down filter from the categories and tags that SearchExamFragment holds statically,
 * keeping a list of FilterBean rows for each category in typeRows. Tapping a category shows its
 * rows on the right through a new FilterListAdapter. Tapping a row toggles it, and tapping the
 * header clears the category. The adapter recounts selectedCount after each change, and
 * checkNoSelected uses that count to tick the header again. Confirm gathers the ticked tags of
 * every category, resets paging, reloads the list and closes the popup.
 */
package com.dy.aikexue.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.R;
import com.dy.aikexue.adapter.FilterListAdapter;
import com.dy.aikexue.beans.FilterBean;
import com.dy.aikexue.fragment.SearchExamFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 筛选弹窗: the categories of SearchExamFragment.Categories on the left, the tags of the chosen
 * category on the right (FilterListAdapter). Confirm puts the ticked tags into
 * SearchExamFragment.tags and loads the list again from its first page.
 */
public class FilterWindow extends PopupWindow {
    /**
     * Ticked tags of the category shown on the right; FilterListAdapter counts them on every bind.
     */
    public static int selectedCount = 0;
    /**
     * The rows of each category; row 0 is the category's header ("不限"), the others its tags.
     */
    private static Map<String, List<FilterBean>> typeRows = new LinkedHashMap<>();

    private final Activity ctx;
    private final LinearLayout llTypes;
    private final ListView lvTags;
    private FilterListAdapter tagAdapter;
    private String curType;

    public FilterWindow(Activity ctx) {
        super(ctx);
        this.ctx = ctx;
        View content = View.inflate(ctx, R.layout.popup_filter, null);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ctx.getResources().getColor(R.color.filterRightGreen)));

        llTypes = (LinearLayout) content.findViewById(R.id.ll_filter_types);
        lvTags = (ListView) content.findViewById(R.id.lv_filter_tags);
        TextView confirm = (TextView) content.findViewById(R.id.btn_filter_confirm);
        BaseApp.setFont(confirm);

        // Replaces the static map, so rows from an earlier window are dropped and selections start
        // over for each new window.
        typeRows = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> category : SearchExamFragment.Categories.entrySet()) {
            List<FilterBean> rows = new ArrayList<>();
            // Every category starts with its header ticked, meaning no restriction.
            rows.add(new FilterBean(category.getKey(), ctx.getString(R.string.filter_no_limit), true));
            // A category whose tag list is null still gets its header row.
            if (category.getValue() != null) {
                for (String tag : category.getValue()) {
                    rows.add(new FilterBean(category.getKey(), tag, false));
                }
            }
            typeRows.put(category.getKey(), rows);
            addTypeView(category.getKey());
        }
        // LinkedHashMap keeps insertion order, so the first category in the iteration of
        // Categories is shown first.
        if (!typeRows.isEmpty()) {
            showType(typeRows.keySet().iterator().next());
        }

        lvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<FilterBean> rows = typeRows.get(curType);
                // Row 0 is the header; the loop starts at 1, so only the tags change.
                if (position == 0) {
                    // "不限" clears the category's tags.
                    for (int i = 1; i < rows.size(); i++) {
                        rows.get(i).setSelected(false);
                    }
                } else {
                    FilterBean row = rows.get(position);
                    // Tags toggle on their own, so a category can have several ticked tags.
                    row.setSelected(!row.isSelected());
                }
                // The count is refreshed before notifying, so the rebind sees the new
                // selectedCount.
                tagAdapter.updateSelectedCount();
                tagAdapter.notifyDataSetChanged();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from an empty list, so tags unticked since the last confirm are dropped.
                SearchExamFragment.tags.clear();
                for (List<FilterBean> rows : typeRows.values()) {
                    // Index 0 is skipped because the header's text is a label and not a tag to
                    // filter by.
                    for (int i = 1; i < rows.size(); i++) {
                        if (rows.get(i).isSelected()) {
                            // Tags from all categories go into one flat list; the category a tag
                            // came from is not kept.
                            SearchExamFragment.tags.add(rows.get(i).getTagName());
                        }
                    }
                }
                SearchExamFragment.initPage();
                SearchExamFragment.getSortExam();
                dismiss();
            }
        });
    }

    private void addTypeView(final String typeName) {
        TextView tv = (TextView) View.inflate(ctx, R.layout.item_filter_type, null);
        tv.setText(typeName);
        // The name is stored in the view tag so that showType can compare tags to choose the
        // highlighted label.
        tv.setTag(typeName);
        BaseApp.setFont(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showType(typeName);
            }
        });
        llTypes.addView(tv);
    }

    /**
     * Shows the tags of the category on the right and marks it on the left.
     */
    private void showType(String typeName) {
        curType = typeName;
        for (int i = 0; i < llTypes.getChildCount(); i++) {
            View v = llTypes.getChildAt(i);
            // Every label is repainted on each switch, and category names are unique map keys, so
            // exactly one label has the selected color.
            v.setBackgroundColor(ctx.getResources().getColor(
                    typeName.equals(v.getTag()) ? R.color.filterRightGreen : R.color.filterLeftGreen));
        }
        // A new adapter is made for each switch, but the rows are shared with typeRows, so ticks
        // made earlier in another category are kept.
        tagAdapter = new FilterListAdapter(ctx, typeRows.get(typeName));
        // Counting before setAdapter gives selectedCount for the new category and not the previous
        // one.
        tagAdapter.updateSelectedCount();
        lvTags.setAdapter(tagAdapter);
    }

    /**
     * Ticks the header row of the category when none of its tags is ticked.
     */
    public static void checkNoSelected(String typeName) {
        List<FilterBean> rows = typeRows.get(typeName);
        if (rows != null && !rows.isEmpty()) {
            // The header is ticked exactly when selectedCount is 0. Ticking a tag unticks the
            // header, and unticking the last tag ticks it again, provided the count reflects this
            // category.
            rows.get(0).setSelected(selectedCount == 0);
        }
    }

    public void showPopupWindow(View parent) {
        // Works as a toggle: a second call while the popup is showing closes it.
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }
}
