package com.dy.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dy.sdk.R;
import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.utils.CTagHandler;

/**
 * TextView that adds single-match span styling, HTML with image and tag handlers, a right-to-left
 * scrolling text mode and a width count where ASCII counts half.
 */
public class CTextView  extends TextView {

	
	public static final String FONT="font"; 
	
	public static final String UNDERLINE="underline"; 
	
	public static final String FOREGROUND="foreground"; 
	
	public static final String BACKGROUND="background"; 
	
	/**
	 * 加载图片的位置，资源
	 */
	public static int TYPE_RES=1;
	
	/**
	 * 加载图片的位置，文件
	 */
	public static int TYPE_FILE=2;
	
	/**
	 * 加载图片的位置，网络
	 */
	public static int TYPE_NET=3;
	
	
	/**
	 * 寻找img的标签
	 */
	public static String TAG_IMG="img";
	
	
	
	private CharSequence cText="";
	
	private int textFont=0;
	
	private int textSpanColor=R.color.green;

	private CHtmlImageGetter imageGetter;
	
	private CTagHandler tagHandler;
	
	private SpannableString span;
	
	/**
	 * Scroll text length
	 */
	private float scrollTextLength=0f;
	/**
	 * Scroll Screen width
	 */
	private float viewWidth=0f;
	/**
	 * Scroll text position
	 */
	private float tx=0.0f;
	
	private float ty=0.0f;
	/**
	 * viewWidth + scrollTextLength
	 */
	private float scrollBaseX=0f;
	/**
	 * viewWidth + scrollTextLength * 2 
	 */
	private float maxTx=15f;
	
	private Paint paint =null;
	
	private boolean isStarting = false;
	
	/**
	 * Scroll font color
	 */
	private int scrollTextColor;
	
	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public CTextView(Context context) {
		super(context);
	}
	
	public void setTextInt(Object value){
		cText=String.valueOf(value);
		setText(cText);
	}
	
	/**
	 * 设置文字字体
	 * @param text
	 * @param assetAddress assets路径
	 */
	public void setTextTypeface(CharSequence text,String assetAddress){
		cText=text;
		setText(cText);
		Typeface typeFace =Typeface.createFromAsset(getContext().getAssets(),assetAddress);
		setTypeface(typeFace);
	}
	
	
	/**
	 * 设置文字加粗
	 * @param text
	 */
	public void setTextBold(CharSequence text ){
		cText=text;
		setText(cText);
		getPaint().setFakeBoldText(true);
	}
	
	/**
	 * 设置文字字体效果，用于{@link #FONT}类型的span
	 * @param textFont {@link Typeface}样式
	 */
	public void setTextFont(int textFont){
		this.textFont=textFont;
	}
	
	
	public void setTextSpanColor(int textSpanColor) {
		this.textSpanColor = textSpanColor;
	}


	/**
	 * 设置文字样式
	 * @param text 文字
	 * @param matchText  匹配的字符，从头到尾
	 * @param type 可以设置成{@link SpannableString} 样式文字
	 * 比如:
	 * FOREGROUND 	前景色，字体色
	 * BACKGROUND  后景色，背景色
	 * 需要和{@link #setTextSpanColor(int)}搭配使用，设置颜色 例如
	 * 
	 * tv.setTextSpan("asfasfas", "as", SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE, CTextView.BACKGROUND)
	 * 
	 * 
	 */
	public void setTextSpan(CharSequence text,CharSequence matchText,int flags,CharSequence type){
		cText=text;
		if(isEmpty(text) || isEmpty(matchText)){
			setText(cText);
			return ;
		}
		if(!text.toString().contains(matchText)){
			setText(cText);
			return ;
		}
		// The span is built from the first text passed and reused while the text stays the same, so
		// later calls add to the spans already set; another text gets a new span.
		if(span==null || !span.toString().equals(text.toString())){
			span=new SpannableString(text);
		}
		Object spanStyle=getSpanObj(type);
		int length=matchText.length();
		// Only the first occurrence of matchText is styled; the contains check above keeps head at
		// zero or more.
		int head=text.toString().indexOf(matchText.toString());
		span.setSpan(spanStyle, head, head+length, flags);
		setText(span);
		//否则没法点击
		setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
	
	/**
	 * 设置span类型，设置指定背景色，字体色等
	 * @param text
	 * @param matchText
	 * @param onclick
	 * @param flags 
	 * {@link Spanned#SPAN_EXCLUSIVE_EXCLUSIVE}
	 * {@link Spanned#SPAN_EXCLUSIVE_INCLUSIVE}
	 * {@link Spanned#SPAN_INCLUSIVE_EXCLUSIVE}
	 * {@link Spanned#SPAN_INCLUSIVE_INCLUSIVE}
	 * {@link Spanned#SPAN_POINT_MARK}
	 * {@link Spanned#SPAN_PRIORITY}
	 * {@link Spanned#SPAN_POINT_MARK_MASK}
	 * {@link Spanned#SPAN_PRIORITY_SHIFT}
	 */
	public void setTextSpan(CharSequence text,CharSequence matchText,Object onclick,int flags){
		cText=text;
		if(isEmpty(text) || isEmpty(matchText)){
			setText(cText);
			return ;
		}
		if(!text.toString().contains(matchText)){
			setText(cText);
			return ;
		}
		if(span==null || !span.toString().equals(text.toString())){
			span=new SpannableString(text);
		}
		int length=matchText.length();
		int head=text.toString().indexOf(matchText.toString());
		span.setSpan(onclick, head, head+length, flags);
		setText(span);
		//否则没法点击
		setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	private Object getSpanObj(CharSequence type){
		// An empty type throws, and an unrecognised type returns null instead of a span object.
		if(isEmpty(type)){
			throw new NullPointerException("cannot find what you want to set ");
		}
		if(span==null){
			span=new SpannableString(cText);
		}
		if(FONT.equals(type)){
			return new StyleSpan(textFont);
		}
		if(UNDERLINE.equals(type)){
			return new UnderlineSpan();
		}
		if(FOREGROUND.equals(type)){
			// textSpanColor is passed to getColor, so it must be a color resource id, not a color
			// value.
			return new ForegroundColorSpan(getResources().getColor(textSpanColor));
		}
		if(BACKGROUND.equals(type)){
			return new BackgroundColorSpan(getResources().getColor(textSpanColor));
		}
		
		return null;
		
	}
	
	/**
	 * 设置文字动画效果
	 * 需要生产Animation
	 * @param text
	 * @param animation
	 */
	public void setTextAnimation(CharSequence text ,Animation animation){
		cText=text;
		// The animation starts before the new text is set.
		startAnimation(animation);
		setText(cText);
	}
	
	
	/**
	 * 设置文字滚动显示，从右到左，使用默认字体色,需要在横向方向上设置 android:fadingEdge="horizontal" 水平显示，和android:singleLine="true" 单行显示
	 * @param context
	 * @param scrollText
	 */
	public void setTextScroll(Activity context,String scrollText){
		setTextScroll(context, scrollText, Color.BLACK);
	}
	
	/**
	 * 设置文字滚动显示，从右到左，使用指定字体色,需要在横向方向上设置 android:fadingEdge="horizontal" 水平显示，和android:singleLine="true" 单行显示
	 * @param context
	 * @param scrollText
	 * @param color
	 */
	public void setTextScroll(Activity context,String scrollText,int color){
		cText=scrollText;
		scrollTextColor=color;
		initScrollTextView(context.getWindowManager(), scrollText);
		starScroll();
	}
	
	
	/**
	 * 该方法会替换原有的文字
	 * 设置文字匹配html
	 * @param html
	 */
	public void setTextHtml(String html){
		setText(Html.fromHtml(html));
	}
	
	/**
	 * 该方法会替换原有的文字
	 * @param context
	 * @param html
	 */
	public void setTextHtml(Context context,String html){
		// The cast to String picks the tag overload rather than the boolean one.
		setTextHtml(context, html, (String)null);
	}
	
	
	/**
	 * 该方法会替换原有的文字
	 * @param context
	 * @param html
	 * @param tag
	 */
	public void setTextHtml(Context context,String html,String tag){
		setTextHtml(context, html, tag, TYPE_NET);
	}
	
	
	/**
	 * 该方法会替换原有的文字
	 * @param context 必须传入,context
	 * @param html  地址路径
	 * @param imgHeight
	 * @param imgWidth
	 */
	public void setTextHtml(Context context,String html,int imgHeight,int imgWidth){
		// type is fixed to TYPE_NET, so the range check below always takes the image branch.
		int type = TYPE_NET;
		if(html==null){
			setText("");
		}else if(context==null){
			setTextHtml(html);
		}else if(type >=1 && type <=3){
			if(html.contains("<img")){
				// The image getter is created once, so later calls keep the first context, sizes
				// and type.
				if(imageGetter==null){
					imageGetter=new CHtmlImageGetter(context, this, imgWidth, imgHeight, 0, 0, type);
				}
				setMovementMethod(LinkMovementMethod.getInstance());
			}
			setText(Html.fromHtml(html, imageGetter, tagHandler));
		}else{
			setTextHtml(html);
		}
	}
	
	/**
	 * @param context
	 * @param html 外部html
	 * @param tag 核心标签
	 * @param type  加载类型
	 */
	public void setTextHtml(Context context,String html,String tag,int type){
		setTextHtml(context, html, tag, type,false);
	}
	
	/**
	 * @param context
	 * @param html 外部html
	 * @param tag 核心标签
	 * @param type  加载类型
	 * @param isSetLength  是否填充长度
	 */
	public void setTextHtml(Context context,String html,String tag,int type,boolean isSetLength){
		if(html==null){
			setText("");
		}else if(context==null){
			setTextHtml(html);
		}else if(type >=1 && type <=3){
			if(html.contains("<img")){
				if(imageGetter==null){
					imageGetter=new CHtmlImageGetter(context, this, type, isSetLength);
				}
				// A tag handler is only made when the HTML has an img tag and no handler exists
				// yet; otherwise any earlier handler, or null, is used.
				if(tag!=null && !"".equals(tag) && tagHandler==null){
					tagHandler=new CTagHandler(tag);
				}
				setMovementMethod(LinkMovementMethod.getInstance());
			}
			setText(Html.fromHtml(html, imageGetter, tagHandler));
		}else{
			setTextHtml(html);
		}
	}
	
	/**
	 * 设置长度
	 * @param context
	 * @param html
	 * @param isSetLenght
	 */
	public void setTextHtml(Context context,String html,boolean isSetLenght){
		setTextHtml(context, html, null , TYPE_NET, isSetLenght);
	}
	
	
	
	/**
	 * 追加html内容
	 * @param context
	 * @param html 
	 */
	public void appendTextHtml(Context context,String html){
		if(context==null){
			append(html);
		}else if(html==null){
			append("");
		}else{
			// A handler built here serves only this append and is not stored; if an image getter
			// already exists, no tag handler is used.
			CHtmlImageGetter img=imageGetter;
			CTagHandler tag=null;
			if(html.contains("<img") && imageGetter==null){
				img=new CHtmlImageGetter(context,this, TYPE_NET);
				imageGetter=img;
				tag=new CTagHandler(TAG_IMG);
				setMovementMethod(LinkMovementMethod.getInstance());
			}
			append(Html.fromHtml(html, img, tag));
		}
	}
	
	
	@Override
	public void append(CharSequence text, int start, int end) {
		super.append(text, start, end);
	}
	
	/*
	 * 增加点击
	 * */
	public void setHtmlClickListener(CTagHandler.OnHtmlTagClickListener listener) {
		// Has no effect until a tag handler has been created by one of the setTextHtml calls.
		if(tagHandler!=null){
			tagHandler.setHtmlClickListener(listener);
		}
		
	}

	/**
	 * @param context
	 * @param html 外部html
	 * @param tag 核心标签
	 * @param type  加载类型
	 * @param clickListener 添加点击监听，根据tag来的
	 */
	public void setTextHtml(Context context,String html,String tag,int type, CTagHandler.OnHtmlTagClickListener clickListener) {
		if(html==null){
			setText("");
		}else if(context==null){
			setTextHtml(html);
		}else if(type >=1 && type <=3){
			if(html.contains("<img")){
				if(imageGetter==null){
					imageGetter=new CHtmlImageGetter(context, this, type );
				}
				if(tag!=null && !"".equals(tag) && tagHandler==null){
					tagHandler=new CTagHandler(tag,clickListener);
				}
				setMovementMethod(LinkMovementMethod.getInstance());
			}
			setText(Html.fromHtml(html, imageGetter, tagHandler));
		}else{
			setTextHtml(html);
		}
	}

	/**
	 * 返回原来内容占全角的数量，半角的数量为全角的一半
	 * 
	 * @return 
	 */
	public long getContentCount(){
		return calculateLength(this.getText());
	}
	
	
	/**
	 * Initialization Scroll TextView
	 */
	private void initScrollTextView(WindowManager windowManager,String text){
		paint = this.getPaint();
		cText = text;
		scrollTextLength =paint.measureText(text);
		viewWidth = this.getWidth();
		// getWidth() is 0 before layout, so the display width is used instead.
		if(viewWidth==0){
			if(windowManager != null){
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
	        }
		}
		// Start with x = scrollBaseX - tx = viewWidth, so the text enters from the right edge.
		tx = scrollTextLength;
		scrollBaseX = viewWidth + scrollTextLength;
		maxTx = viewWidth + scrollTextLength * 2;
		// Baseline is taken as text size below the top padding.
		ty = getTextSize() + getPaddingTop();
		
	}
	
	
	/**
	 * Start scroll
	 */
	public void starScroll(){
		// paint is set only in initScrollTextView, so before setTextScroll there is nothing to
		// scroll and nothing starts.
		if(paint==null){
			return;
		}
		isStarting = true;
		invalidate();
	}
	
	/**
	 * stop scroll
	 */
	public void stopScroll(){
		isStarting = false;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(isStarting){
			// Each frame moves the text 2px left. With viewWidth 480 and a text length of 120, x
			// starts at 480. When tx reaches 720, x is -120, the text is fully off the left, and
			// tx is reset to 120 so x is 480 again.
			paint.setColor(scrollTextColor);
			canvas.drawText(cText.toString(), scrollBaseX-tx, ty, paint);
			tx += 2.0;
				if(tx >= maxTx){
					tx = scrollBaseX - viewWidth;
				}
			// Invalidating from onDraw keeps requesting frames until stopScroll clears isStarting.
			invalidate();  
		}
		// The normal TextView drawing still runs after the scrolling text.
		super.onDraw(canvas);
	}
	
	
	/**
	 * 计算输入的位数 计算规则： 1.ASCII字符(1-126)每个代表0.5， 2.其它字符当作一位
	 * 3.使用round四舍五入
	 * 
	 * @param c
	 * @return
	 */
	private static long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int code = (int) c.charAt(i);
			// Codes 1 to 126 count 0.5 each; 0, 127 and all other chars count 1. For "ab中": 0.5 +
			// 0.5 + 1 = 2. For "abc": 1.5 rounds to 2.
			if (code > 0 && code < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}
	
	
	/**
	 * 判断该字段是否为空<br/>
	 * @return
	 */
	public boolean isEmpty(){
		return isEmpty(this, getText());
	}
	
	
	/**
	 * 判断该字段是否为空<br/>
	 * @param text
	 * @return
	 */
	protected boolean isEmpty(CharSequence text){
		return isEmpty(this, text);
	}
	
	
	/**
	 * 判断该字段是否为空<br/>
	 * @param view
	 * @param text
	 * @return
	 */
	public static boolean isEmpty(View view,CharSequence text){
		if(view==null){
			throw new NullPointerException("the current textview is null");
		}
		// String.equals is true only for a String, so an empty non-String CharSequence such as an
		// empty Spanned is not reported as empty.
		if(text==null || "".equals(text)){
			return true;
		}
		return false;
	}
	
	
	public static class SpanClickListener extends ClickableSpan{

		private int color;
		
		private boolean hasUnderLine;
		
		/**
		 * color is applied directly to the paint, so it is a color value, not a resource id.
		 */
		public SpanClickListener(int color,boolean hasUnderLine){
			this.color=color;
			this.hasUnderLine=hasUnderLine;
		}
		  @Override
		  public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(hasUnderLine);
		}
		  
		@Override
		public void onClick(View widget) {
			
		}

	  }
	
}
