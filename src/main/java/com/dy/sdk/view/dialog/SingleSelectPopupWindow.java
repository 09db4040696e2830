/*
 * Shows a full-screen popup over a translucent dark backdrop and lists plain strings in one level
 * of a SelectMultiLayerView. The value of the tapped item goes to an OnSelectItemListener. setData
 * wraps each string in a BeanSelectKeyValue and marks the first as selected; select moves the mark
 * to a matching name. Tapping the backdrop dismisses the popup. setData must come before select,
 * because select reads the lists that setData builds.
 */
package com.dy.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dy.sdk.R;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.view.SelectMultiLayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description : 单个选择项Popwindow
 */
public class SingleSelectPopupWindow extends PopupWindow implements View.OnClickListener, SelectMultiLayerView.ClickLayerListener {
    private Activity mActivity;
    private View mContentView;
    private SelectMultiLayerView mSelectView;
    private OnSelectItemListener mOnSelectItemListener;
    private List<BeanSelectKeyValue> mList;
    private List<String> mListData;

    public SingleSelectPopupWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        initView(activity);
        this.setContentView(mContentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.singleSelectDialog);
        this.setFocusable(true);
        mContentView.setOnClickListener(this);
        // The colour is ARGB: black at alpha 0x40, about a quarter opaque, shown behind the list.
        ColorDrawable dw = new ColorDrawable(0x40000000);
        this.setBackgroundDrawable(dw);
    }

    private void initView(Context context) {
        mContentView = View.inflate(context, R.layout.layout_single_select, null);
        mSelectView = (SelectMultiLayerView) mContentView.findViewById(R.id.selectView);
        mSelectView.setClickLayerListener(this);
        // Sets each of the three list heights to WRAP_CONTENT.
        mSelectView.lv_one.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mSelectView.lv_two.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mSelectView.lv_three.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void setData(List<String> datas) {
        refreshData(datas);
    }

    private void refreshData(List<String> listData) {
        mListData = listData;
        List<BeanSelectKeyValue> list = new ArrayList<BeanSelectKeyValue>();
        mList = list;
        // For example, the input ["A","B"] gives bean A selected and bean B not; an empty list
        // gives no beans and no selection.
        for (int i = 0; i < listData.size(); i++) {
            String type = listData.get(i);
            BeanSelectKeyValue bean = new BeanSelectKeyValue();
            bean.setName(type);
            list.add(bean);
            if (i == 0) {
                bean.setSelect(true);
            }
        }
        mSelectView.setDatas(list, 1);
    }

    public void select(String value) {
        // A value not in the list leaves the selection as it is. If two entries share the value's
        // name, both are marked selected.
        if (mListData.contains(value)) {
            for (BeanSelectKeyValue bean : mList) {
                if (bean.getName().equals(value)) {
                    bean.setSelect(true);
                } else {
                    bean.setSelect(false);
                }
            }
            mSelectView.setDatas(mList, 1);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void onClick(View view) {
        // Any click on the content view dismisses the popup.
        dismiss();
    }

    @Override
    public void click(String currentValue, String allFinnalValue, int level, List dataBean) {
        // Only currentValue is passed on; the other arguments are ignored. With no listener set,
        // the click is dropped, and the popup does not dismiss itself here.
        if (mOnSelectItemListener != null) {
            mOnSelectItemListener.onSelect(currentValue);
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener onSelectItemListener) {
        mOnSelectItemListener = onSelectItemListener;
    }

    public interface OnSelectItemListener {
        void onSelect(String value);
    }

}
