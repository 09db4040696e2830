/*
 * Tab-style view that shows an icon with a text label below it, blending both from their plain
 * look toward a tint color by a value from 0 to 1. The constructor reads the icon, tint, text,
 * text size and default text color from XML attributes. onMeasure fixes the text bounds and a
 * centered square for the icon, which onDraw needs, so drawing depends on a prior measure. Each
 * draw paints the raw icon and then a tinted copy masked by the icon's shape, and draws the text
 * twice with complementary alphas. Calling setAlpha changes only this blend value and requests a
 * redraw.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dy.sdk.R;

public class TransparentChangeView extends View {
	private Bitmap mBitmap;
	private Paint mTextPaint;
	private int mColor;
	private int mDefaultColor = Color.GREEN;
	private String mText = "";
	private Canvas mBitmapCanvas; //内存中操作画布（改变透明度使用）
	private int mIconWidth;

	private Rect mBitmapRect; //图标绘制区域
	private Bitmap mColorBitmap;  	//内存中操作图形
	private Paint mColorBitmapPaint; 	//内存中操作画笔

	private Rect mTextRect;
	private int mtext_size;
	/**
	 * 默认的文字颜色
	 */
	private int mDefaultTextColor = 0xFF555555;
	/**
	 * Set through the overridden setAlpha; 1.0 shows the full tint color, 0.0 shows only the plain
	 * icon and the default text color.
	 */
	private float mAlpah = 1.0f; 	//0.0为完全透明，1.0为完全不透明

	public TransparentChangeView(Context context) {
		this(context, null);
	}

	public TransparentChangeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TransparentChangeView(Context context, AttributeSet attrs,
								 int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//初始化属性
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TransparentChangeView);
		// Only attributes actually present in the XML are visited, so an unset text size leaves
		// mtext_size at 0.
		int n = ta.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = ta.getIndex(i);
			if (attr == R.styleable.TransparentChangeView_micon) {
				// The icon attribute must resolve to a BitmapDrawable for this cast.
				BitmapDrawable drawable = (BitmapDrawable) ta.getDrawable(attr);
				mBitmap = drawable.getBitmap();
			} else if (attr == R.styleable.TransparentChangeView_mcolor) {
				mColor = ta.getColor(attr, mDefaultColor);
			} else if (attr == R.styleable.TransparentChangeView_mtext) {
				mText = ta.getString(attr);
			} else if (attr == R.styleable.TransparentChangeView_text_size) {
				// The fallback is 12 sp converted to pixels for the current display.
				mtext_size= (int) ta.getDimension(attr, TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 12,context.getResources().getDisplayMetrics()));
			} else if (attr == R.styleable.TransparentChangeView_text_default_color) {
				mDefaultTextColor= ta.getColor(attr, 0xff555555);
			}
		}
		ta.recycle();//回收
		//初始化画笔
		mTextPaint = new Paint();
		// mColor is still 0 here if the color attribute is absent, since mDefaultColor is only
		// used as getColor's fallback.
		mTextPaint.setColor(mColor);
		mTextPaint.setTextSize(mtext_size);
		//计算绘制文字范围
		mTextRect = new Rect();
	}

	//用于监听控件变化事件，计算了控件宽高
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//文字绘制边界
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextRect);
		//图标边长 取内容区域宽高中的短边
		int iconWidth = Math.min(getMeasuredWidth() - getPaddingLeft()
						- getPaddingRight(), getMeasuredHeight() - getPaddingTop()
						- getPaddingBottom());
		//内容区域宽高
		int mWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		int mHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();
		int left = getPaddingLeft() + mWidth / 2 - iconWidth / 2;  //平分边长与中心点-0.5边长即为左上点边界
		// The icon is lifted by half the text height so that icon and text sit centered together.
		// A 100x120 content area with text height 20 and no padding gives left 0 and top 0.
		int top = getPaddingTop() + mHeight / 2 - iconWidth / 2 - mTextRect.height() / 2;
		//绘制icon区域
		mBitmapRect = new Rect(left, top, left + iconWidth, top + iconWidth);
	}

	//绘制
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//将透明度换算为0-255
		int alpha = (int) Math.ceil((255 * mAlpah));
		if (mBitmap != null) {
			drawIcon(canvas, alpha);  //有图标则绘制图标
		}
		drawText(canvas, alpha);  //绘制文本
	}

	private void drawText(Canvas canvas, int alpha) {
		// The two passes sum to 255, so at alpha 128 the default color draws at 127 and the tint
		// at 128 over it, cross-fading the label.
		drawColorText(canvas, 255 - alpha, mDefaultTextColor);  //先绘制默认颜色文字，再叠加高亮颜色文字
		drawColorText(canvas, alpha, mColor);
	}

	private void drawColorText(Canvas canvas, int alpha, int color) {
		int mWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		int mHeight = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();
		int x = getPaddingLeft() + mWidth / 2 - mTextRect.width() / 2;  //文字中心点坐标
		int y ;

		// Without an icon the text is centered vertically; with one its baseline sits a third of
		// the text height below the icon square.
		if(mBitmap==null){
			y=getPaddingTop() + mHeight / 2 + mTextRect.height() / 4;
		}else {
			y = mBitmapRect.bottom + mTextRect.height() / 3;
		}
		mTextPaint.setColor(color);  //文字画笔设置内容
		mTextPaint.setAlpha(alpha);
		canvas.drawText(mText, x, y, mTextPaint);
	}
	/**
	 * The tinted layer is drawn over the raw icon, so at alpha 0 only the raw icon remains
	 * visible.
	 */
	private void drawIcon(Canvas canvas, int alpha) { //重新绘制透明有渐变动画的icon
		//绘制图标
		drawIconRaw(canvas);
		//保持透明效果画布初始化
		initColorIconRaw(alpha);
		//图标画到原视图中
		canvas.drawBitmap(mColorBitmap, 0, 0, null);

	}
	/**
	 * A view-sized bitmap is created on every draw, which lets it be drawn at 0,0 with the icon
	 * square already in place.
	 */
	private void initColorIconRaw(int alpha) {
		//初始化画布
		mColorBitmap = Bitmap.createBitmap(getMeasuredWidth(),
				getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		mBitmapCanvas = new Canvas(mColorBitmap);
		//初始化画笔
		mColorBitmapPaint = new Paint();
		//设置画笔颜色
		mColorBitmapPaint.setColor(mColor);
		// 为画笔设置透明度
		mColorBitmapPaint.setAlpha(alpha);
		mColorBitmapPaint.setAntiAlias(true);  // 设置抗锯齿
		mColorBitmapPaint.setDither(true);// 设置抖动
		//依照图标边界画一个矩形
		mBitmapCanvas.drawRect(mBitmapRect, mColorBitmapPaint);
		// The mask pass runs at full opacity so that only the rectangle's alpha, set above,
		// controls the tint strength.
		mColorBitmapPaint.setAlpha(255);  //将画笔设置为不透明状态 即重新初始化
		//依照图标路径绘制icon模板 PorterDuff.Mode.DST_IN显示下层和上层重叠部分
		mColorBitmapPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		// With DST_IN the tinted rectangle is kept only where the icon has opaque pixels, giving a
		// tint-colored icon silhouette.
		mBitmapCanvas.drawBitmap(mBitmap, null, mBitmapRect, mColorBitmapPaint); //在矩形中绘制tab图标 成为重叠时上层图形
	}

	private void drawIconRaw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, null, mBitmapRect, null);
	}

	@Override
	public void setAlpha(float alpha) {
		this.setContentAlpha(alpha);
	}

	private void setContentAlpha(float alpha) {
		this.mAlpah = alpha;
		// invalidate is used on the main thread and postInvalidate elsewhere, so this can be
		// called from any thread.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			// 新开线程调用该方法的时候，会报错
			postInvalidate();
		}
	}
}
