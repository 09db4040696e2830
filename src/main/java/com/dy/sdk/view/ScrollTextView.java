/*
 * A ScrollView holding one CTextView for HTML, which shows long HTML in pieces of about maxSize
 * characters and appends them as the user scrolls. setTextHTML sets short text directly; longer
 * text is split by cutHtml, whose first pieces are appended until an estimated screen is filled.
 * onScrollChanged appends the next piece each time the bottom is reached and reports every
 * vertical offset to the OnScollFirst listener. isTouch can block all touch input.
 */
package com.dy.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ScrollTextView extends ScrollView {
	CTextView textView;
	String textHtml;
	/**
	 * Pieces of the current HTML; indexCount is the index of the next piece to show.
	 */
	List<String> list;
	int indexCount;
	final int maxSize=3000;
	OnScollFirst onScollFirst;
	private int firstPoint;
	
	public ScrollTextView(Context context) {
		this(context,null);
	}
	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CTextView getTextView(){
		return this.textView;
	}

	private void init() {
		textView = new CTextView(getContext());
		addView(textView);
		textView.setTextSize(16);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScollFirst!=null){
			onScollFirst.onScoll(t);
		}
		// 滚动到底部时追加下一段内容
		int last = getScrollY();
		// The bottom is detected by exact equality of scrollY with content height minus view
		// height, and each hit appends one piece.
		if (last == textView.getHeight() - getHeight()) {
			if (list != null && list.size() > 0&&indexCount<list.size()) {
				textView.appendTextHtml(getContext(), list.get(indexCount));
				indexCount++;
			}
		}
	}

	public void setTextHTML(String html) {
		textHtml=html;
		indexCount=0;
		list=null;
		// Example: 7000 characters gives ceil(2.33) = 3 pieces; exactly 3000 characters is set
		// directly.
		if (html.length() > maxSize) {
			double index = html.length()/(maxSize*1.0);
			cutHtml((int) Math.ceil(index),html);
		} else {
			textView.setTextHtml(getContext(), html);
		}
	}
	
	
	/**
	 * Fixed-length pieces with a shorter last one, e.g. 7000 gives [0,3000), [3000,6000),
	 * [6000,7000); appends to list, which must already exist.
	 */
	private void cutBySize(int index,String html){
		for(int i=0; i<index;i++){
			int startI=i*maxSize;
			int endI=(i+1)*maxSize;
			if(endI>=html.length()){
				endI=html.length();
			}
			String cutS=html.substring(startI, endI);
			list.add(cutS);
		}
	}
	
	
	// 按 maxSize 切割,切割点落在最近的 ">" 之后
	private void cutAtTags(int index,String html){
		// Each cut ends just after the last '>' at or before count*maxSize, and lastCut forces
		// every cut forward. Example: 7000 characters with '>' at 2950 and 5990 gives [0,2951),
		// [2951,5991), [5991,7000).
		int indexStart=0;
		int indexCur=maxSize;
		int count=1;
		int lastCut=0;
		while (true) {// 将Html切割到list
			if(indexCur>html.length()){
				indexCur=html.length();
			}
			int indexEnd;
			if(indexCur<html.length()){
				indexEnd=html.lastIndexOf(">", indexCur);
				if(indexEnd==-1||indexEnd<=lastCut){
					// The fallback uses the last '>' in the whole string, so a piece can then
					// exceed maxSize.
					indexEnd=html.lastIndexOf(">", html.length());
					if(indexEnd==-1||indexEnd<=lastCut){
						// 剩余部分没有新的 ">",按固定长度切割
						String strRest=html.substring(indexStart, html.length());
						double restCount=strRest.length()/(maxSize*1.0);
						cutBySize((int) Math.ceil(restCount),strRest);
						return;
					}
				}
				lastCut=indexEnd;
				indexEnd++;
			}else{
				indexEnd=indexCur;
			}
			if (indexEnd < indexStart) {
				return;
			}
			String strCut=html.substring(indexStart, indexEnd);
			indexStart = indexEnd;
			list.add(strCut);
			count++;
			if(indexCur==html.length()){
				break;
			}
			indexCur=(count)*maxSize;
		}
	}
	

	private void cutHtml(int index,String html){
		//获取单个字符的宽度
		Paint paint=new Paint();
		paint.setTextSize(16);
		// Width of one CJK character at text size 16, used as both character width and line height
		// in the estimate below.
		float fontSize=paint.measureText("实");
		
		list = new ArrayList<String>();
		if (html.lastIndexOf(">") == -1) {// 如果html中没有 ">"
			cutBySize(index,html);
			
		} else {
			cutAtTags(index,html);
		
		}
		
	
		Log.i("textHeight", ""+textView.getMeasuredHeight());
		// The first piece replaces the text; later pieces are appended.
		textView.setTextHtml(getContext(), list.get(indexCount));
		indexCount++;
		while (indexCount<list.size()) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width=dm.widthPixels;
			int height=dm.heightPixels;
			int textWidth=(int) (textView.getText().toString().length()*fontSize);
			int hCount=textWidth/width;
			textView.measure(widthMeasureSpec, heightMeasureSpec);
			int sumHeight=(int) (hCount*fontSize);
			measure(0,0);
			int textHeight=textView.getMeasuredHeight();
				
			Log.i("textCount", ""+textView.getLineCount());
			Log.i("textHeight", ""+textHeight);
			// 估算内容已超过一屏时停止追加
			if(height<sumHeight){
				break;
			}else{
				try {
					textView.appendTextHtml(getContext(), list.get(indexCount));
					indexCount++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	@Override
	public String toString() {
		if (textView == null) {
			return "";
		} else {
			return textView.getText().toString();
		}
	}
	
	public void setOnScollFirst(OnScollFirst onScollFirst) {
		this.onScollFirst = onScollFirst;
	}
	
	public int getFirstPoint() {
		return firstPoint;
	}
	
	
	/**
	 * Unspecified specs used by cutHtml's textView.measure call.
	 */
	int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	public boolean isTouch=true;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When false, every event is consumed here and reaches neither children nor scrolling.
		if(isTouch){
			return super.dispatchTouchEvent(ev);
		}else {
			return true;
		}
	}
	
	int moveX,moveY;
	public int getMoveX() {
		return moveX;
	}
	
	public int getMoveY() {
		return moveY;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen coordinates of the last event reaching onTouchEvent, read through getMoveX
		// and getMoveY.
		moveX=(int) ev.getRawX();
		moveY=(int) ev.getRawY();
		return super.onTouchEvent(ev);
	}

	public interface OnScollFirst{
		public void onScoll(int y);
	}
}
