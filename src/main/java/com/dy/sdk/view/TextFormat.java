/*
 * Wraps a string into lines that fit the view width and draws them, optionally coloring single
 * characters. setText clears highlights, and setTextLight supplies a map from character index in
 * the whole string to a color. onDraw first splits the text into a list of lines by measuring with
 * the paint. It then draws each line either in one call or character by character when any of its
 * indices has a highlight. Finally it sets the layout height to the line count times the text
 * size.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextFormat extends View {

	private Paint paint;
	private String textStr; 		//文字内容
	private int textSize=13; 		//字体大小
	/**
	 * Keys are character indices into the whole string, not into one line; values are color ints
	 * passed to the paint.
	 */
	private HashMap<Integer, Integer> hashColor;  	//高亮列表
	private int defaultColor=Color.BLACK; 	//默认颜色
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 默认初始化
	 * @param context 上下文
	 */
	public TextFormat(Context context) {
		super(context);
		init();
	}

	public TextFormat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化画笔
	 */
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);  		/* 设置画笔的锯齿效果 */
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * 设置文本 全部无高亮
	 */
	public void setText(String str) {
		this.textStr = str;
		// Dropping the map makes every line take the single drawText path in onDraw.
		this.hashColor=null;
		invalidate();
		Log.e("text", "setText");
	}
	
	/**
	 * 设置文本 指定高亮
	 */
	public void setTextLight(String str, HashMap<Integer, Integer> hashColor) {
		this.textStr = str;
		this.hashColor=hashColor;
		Log.e("text", "setTextLight");
		invalidate();
	}

	/**
	 * 设置默认颜色
	 * @param defaultColor 颜色
	 */
	public void setDefault(int defaultColor) {
		this.defaultColor=defaultColor;
	}
	
	/**
	 * 绘画实现
	 */
	protected void onDraw(Canvas canvas) {
		// Text size is applied only at draw time, so setTextSize takes effect on the next redraw.
		paint.setTextSize(textSize);

		// Nothing is drawn without text, since its first character is measured.
		if (textStr==null || textStr.length()==0) {
			return;
		}
		int singStrLenght= (int) paint.measureText(textStr, 0, 1); 	//其中的一个字符长度
		int lineNum=getWidth()/singStrLenght;	 //单行字符数量
		float textLength=paint.measureText(textStr);	//整个字符串的宽度
		float helfT=textLength/getWidth();	//字符串宽度与控件宽度之比
		// Rounded ratio of text width to view width, used as the first chunk length; text 1000 px
		// wide in a 200 px view gives 5, and since this branch needs the text to be at least one
		// view wide the count is never below 1.
		int count = (int) (float) (helfT+0.5);  	//初始截取的字符数
		
		List<String> list=new ArrayList<>();//将字符分好行存在队列
		String tempStr=textStr; //暂表达式
		// Text narrower than the view becomes a single line with no adjustment.
		if (textLength<getWidth()) {  		//当长数小于一行时 直接写入队列
			list.add(textStr);
		}else {

			// Each pass cuts a chunk from the front of the remaining text, trims or grows it to
			// fit, and adds it as one line until nothing remains.
			do {
				if (count>tempStr.length()) { 	//当最小字符数大于剩余字符数 则修复为最后一个字符
					count=tempStr.length();
				}
				String strSub=tempStr.substring(0,count); 	//获取最小字符个数大小的字符串
				// The remainder is taken before adjusting, so characters trimmed below are pushed
				// back to its front.
				tempStr=tempStr.substring(count,tempStr.length());
				
				int strSubLenght=(int) paint.measureText(strSub); 	//获取strSub的长度 便于调整
				if (strSubLenght>getWidth()) { // 长度大于显示长度 则去末尾字符添加到前端队列
					// Characters are moved from the chunk's end back to the remainder until the
					// measured width is no more than the view width.
					while (strSubLenght>getWidth()) {
						String tempStr1=strSub.substring(strSub.length()-1,strSub.length());
						strSub=strSub.substring(0,strSub.length()-1);
						tempStr=tempStr1+tempStr;
						strSubLenght=(int) paint.measureText(strSub);
					}
				}
				
				else if (strSubLenght<getWidth()-paint.measureText("是")) {  //显示长度大于长度小于显示长度-一个是长度
					//去前端字符添加到末尾
					while (strSubLenght<getWidth()-paint.measureText("是")) {
						// Characters are pulled from the remainder until the line is within one
						// wide glyph of the view width or the text runs out.
						if (tempStr!=null&&!tempStr.equals("")) {
							// The last character is appended without re-measuring; the emptied
							// remainder then ends the loop through the break below.
							if (tempStr.length()==1) {
								strSub=strSub+tempStr;
								tempStr="";
							}else {
								String tempStr1=tempStr.substring(0, 1);
								tempStr=tempStr.substring(1, tempStr.length());
								strSub=strSub+tempStr1;
								strSubLenght=(int)paint.measureText(strSub);
							}
						}else {
							break;
						}
					}
				}
				list.add(strSub);
			} while (tempStr.length()>0);
		}
		
		// Start index of the current line in the whole string, so line-local positions can be
		// looked up in the highlight map.
		int y = 0; //当前行首字符在整个文本中的下标
		int index = 0;
		for(int j=0;j<list.size();j++){
			int x=0;
			boolean drawWholeLine=true;
			String tempString=list.get(j);
			if (hashColor!=null) {
				// The next line's start is this line's start plus its length; it is only advanced
				// when a highlight map is set.
				index=y+tempString.length();
				for(int i=0;i<tempString.length();i++){
					// Any highlighted index makes this line draw character by character; otherwise
					// the drawWholeLine path below draws it in one call.
					boolean hasHighlight=hashColor.containsKey(i+y);
					if (hasHighlight) {
						drawWholeLine=false;
						char[] chars=tempString.toCharArray();
						// Once one highlight is found the whole line is redrawn glyph by glyph,
						// and the outer scan stops at the break below.
						for (int k=0;k<chars.length; k++) {
							boolean highlighted = hashColor.containsKey(y+k);
							// X advances by an estimate rather than a measured width: textSize
							// after a CJK ideograph or before an m, a quarter before a p,
							// otherwise half; at size 13 that is 13, 3 or 6 pixels.
							if (k!=0) {
								char t = chars[k-1];
								String t1 = String.valueOf(t);
								if (t1.matches("[\u4e00-\u9fa5]"))
									x += textSize;
								else if (String.valueOf(chars[k]).matches("[m]"))
									x += textSize;
								else if (String.valueOf(chars[k]).matches("[p]"))
									x += textSize/4;
								else
									x += textSize/2;
							}
							if (!highlighted) {
							    paint.setColor(defaultColor);
								char[] cTemp = new char[1];
								cTemp[0] = chars[k];
								canvas.drawText(cTemp,0,1,x,(j+1)*textSize, paint);
							} else {
								paint.setColor(hashColor.get(y+k));
								char[] cTemp = new char[1];
								cTemp[0] = chars[k];
								canvas.drawText(cTemp,0,1,x,(j+1)*textSize, paint);
							}
						}
						break;
					}
				}
			}
			y = index;
			// Lines without highlights, or all lines when the map is null, are drawn in one call
			// in the default color with the baseline at (line + 1) times the text size.
			if (drawWholeLine) {
				paint.setColor(defaultColor);
				canvas.drawText(list.get(j), x, (j+1)*textSize, paint);
			}
		}

		// Height is derived from drawn lines, e.g. 3 lines at size 13 give 39 pixels.
		ViewGroup.LayoutParams params=getLayoutParams();
		params.height=list.size()*textSize;
		setLayoutParams(params);
		Log.e("viewHeight", getHeight()+"");
	}
	
	public int getTextSize() {
		return textSize;
	}
}
