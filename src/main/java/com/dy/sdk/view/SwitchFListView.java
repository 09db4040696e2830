package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dy.pull2refresh.view.Pull2RefreshListView;

public class SwitchFListView extends Pull2RefreshListView {
	private SwipeMenuListView listView;
	SwipeMenuLayout mTouchView;
	private boolean isAction;
	public SwitchFListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
	public SwitchFListView(Context pContext) {
		super(pContext);
	}
	
	public void setListView(SwipeMenuListView listView){
		this.listView = listView;
	}
	
	public void setMView(SwipeMenuLayout view){
		mTouchView = view;
	}
	
	public void setAction(boolean action){
		isAction = action;
	}



	/**
	 * setListView must have been called before the first touch. While that list's touch state is
	 * TOUCH_STATE_X, touches are refused here so pull-to-refresh does not handle them.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if(listView.getmTouchState() == SwipeMenuListView.TOUCH_STATE_X){
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
