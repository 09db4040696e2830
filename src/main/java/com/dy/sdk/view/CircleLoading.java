/*
 * Draws a small round status indicator in one of three styles: a spinning arc while loading, an X
 * inside a circle for fork, and a tick of two joined lines inside a circle for cancel. Colours,
 * border width, text size and starting style come from the CircleLoading attributes, and the
 * colours fall back to the theme colour. Two infinitely repeating ObjectAnimators drive startP and
 * endP through the Property objects; each set invalidates, so every animation frame redraws. fork
 * and cancel stop the animators, loading starts them, and onDetachedFromWindow/onAttachedToWindow
 * stop and restart them. onLayout must run before onDraw because it builds mCircleRect.
 */
package com.dy.sdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dy.sdk.R;
import com.dy.sdk.utils.ScreenUtil;
import com.dy.sdk.utils.ThemeUtil;

public class CircleLoading extends View {

	private static final int STYLE_LOADING = 1;
	private static final int STYLE_FORK = 2;
	private static final int STYLE_CANCEL = 3;

	private Path mLoadingPath;
	private Paint mRectPaint;
	private Paint mTextPaint;
	private Paint mForkPaint;
	private Paint mCancelPaint;
	private boolean isRepeat;
	private RectF mCircleRect;
	private Rect mTextRect;
	private float startP;
	private int diameter;
	private float endP;
	private float progress;
	private boolean isShowProgress;
	private int mCancelColor;
	private int mBorderColor;
	private int mForkColor;
	private int mTextColor;
	private float mTextSize;
	private int mBorderWidth;

	public CircleLoading(Context context) {
		this(context, null);
	}

	public CircleLoading(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleLoading(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CircleLoading);
		mCancelColor = arr.getColor(R.styleable.CircleLoading_cancelColor, ThemeUtil.getThemeColor(getContext()));
		mBorderColor = arr.getColor(R.styleable.CircleLoading_loadingBorderColor, ThemeUtil.getThemeColor(getContext()));
		mForkColor = arr.getColor(R.styleable.CircleLoading_forkColor, ThemeUtil.getThemeColor(getContext()));
		mTextColor = arr.getColor(R.styleable.CircleLoading_progressTextColor, ThemeUtil.getThemeColor(getContext()));
		mTextSize = arr.getDimension(R.styleable.CircleLoading_textSize, ScreenUtil.dip2px(context,10));
		mBorderWidth = (int) arr.getDimension(R.styleable.CircleLoading_loadingBorderWidth, ScreenUtil.dip2px(context,1));
		// The attribute value is shifted by one style: 1 gives fork, 2 gives cancel, and anything
		// else, including the default 3, gives loading.
		int index = arr.getInt(R.styleable.CircleLoading_style, STYLE_CANCEL);
		if (index == STYLE_LOADING) {
			style = STYLE_FORK;
		} else if (index == STYLE_FORK) {
			style = STYLE_CANCEL;
		} else {
			style = STYLE_LOADING;
		}
		mLoadingPath = new Path();
		mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mForkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCancelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRectPaint.setColor(mBorderColor);
		mTextPaint.setColor(mTextColor);
		mForkPaint.setColor(mForkColor);
		mCancelPaint.setColor(mCancelColor);
		mTextRect = new Rect();
		mTextPaint.setTextSize(mTextSize);
		mRectPaint.setStyle(Paint.Style.STROKE);
		mForkPaint.setStyle(Paint.Style.STROKE);
		mCancelPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(mBorderWidth);
		mForkPaint.setStrokeWidth(mBorderWidth);
		mCancelPaint.setStrokeWidth(mBorderWidth);
		initAnimator();
		mLoadingPath = new Path();

		// The animators start at construction whatever style was chosen. onDraw uses them only in
		// the loading style.
		animationStart();

	}

	private void animationStart() {
		objectAnimatorEnd.start();
		objectAnimatorStart.start();
	}

	private void animationStop() {
		objectAnimatorEnd.cancel();
		objectAnimatorStart.cancel();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 计算的标准值

		int defaultWidth = ScreenUtil.dip2px(getContext(), 30);
		int defaultHeight = ScreenUtil.dip2px(getContext(), 30);

		// 获取宽度 - 设置宽度
		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With AT_MOST the size is capped at 30dp. With EXACTLY or UNSPECIFIED the spec size is
		// used as given, so an UNSPECIFIED spec of 0 gives a zero-sized view.
		if (wSpecMode == MeasureSpec.AT_MOST) {
			// 非精准模式下，宽度只能小于指定宽度
			width = Math.min(defaultWidth, width);
		}

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightSpecMode == MeasureSpec.AT_MOST) {
			height = Math.min(defaultHeight, height);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Both the left and top terms are always 0, and the right and bottom terms are diameter
		// rounded down to even. Example: 60px measured with a 2px border gives diameter 58 and the
		// rect (2,2,58,58), so the centred 2px stroke stays inside the view.
		diameter = Math.min(getMeasuredWidth(), getMeasuredHeight()) - mBorderWidth;
		int mLeft = diameter / 2 - diameter / 2;
		int mTop = diameter / 2 - diameter / 2;
		int mRight = diameter / 2 + diameter / 2;
		int mBootm = diameter / 2 + diameter / 2;
		mCircleRect = new RectF(mLeft + mBorderWidth, mTop + mBorderWidth, mRight, mBootm);
	}

	/**
	 * the loading start position
	 */
	public void setStartP(float startP) {
		this.startP = startP;
		invalidate();
	}

	/**
	 * return the loading start position
	 */
	public float getStartP() {
		return startP;
	}

	/**
	 * the loading end position
	 */
	public void setEndP(float endP) {
		this.endP = endP;
		invalidate();
	}

	public float getEndP() {
		return endP;
	}

	/**
	 * These fields are initialised before the constructor body runs, so they are ready when
	 * initAnimator passes them to the animators.
	 */
	Property<CircleLoading, Float> startProperty = new Property<CircleLoading, Float>(Float.class, "start") {

		@Override
		public Float get(CircleLoading object) {
			return object.getStartP();
		}

		@Override
		public void set(CircleLoading object, Float value) {
			object.setStartP(value);
		}
	};

	Property<CircleLoading, Float> endProperty = new Property<CircleLoading, Float>(Float.class, "end") {

		@Override
		public Float get(CircleLoading object) {
			return object.getEndP();
		}

		@Override
		public void set(CircleLoading object, Float value) {
			object.setEndP(value);
		}
	};
	private ObjectAnimator objectAnimatorEnd;
	private ObjectAnimator objectAnimatorStart;
	private int style;

	private void initAnimator() {
		// With one value, the animation runs from the getter's current value, 0 at first, to 360.
		// Start moves linearly and end accelerates and decelerates over the same 1300 ms, so the
		// gap between them grows and shrinks.
		objectAnimatorStart = ObjectAnimator.ofFloat(this, startProperty, 360f);
		objectAnimatorStart.setInterpolator(new LinearInterpolator());
		objectAnimatorStart.setDuration(1300);
		objectAnimatorStart.setRepeatMode(ValueAnimator.RESTART);
		objectAnimatorStart.setRepeatCount(ValueAnimator.INFINITE);

		objectAnimatorEnd = ObjectAnimator.ofFloat(this, endProperty, 360f);
		objectAnimatorEnd.setInterpolator(new AccelerateDecelerateInterpolator());
		objectAnimatorEnd.setDuration(1300);
		objectAnimatorEnd.setRepeatMode(ValueAnimator.RESTART);
		objectAnimatorEnd.setRepeatCount(ValueAnimator.INFINITE);
		objectAnimatorEnd.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationRepeat(Animator animation) {
				// Flips on every repeat of the end animator, so drawArc switches between its two
				// arc forms once per 1300 ms cycle.
				isRepeat = !isRepeat;
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (style == STYLE_LOADING) {
			drawArc(canvas);
		} else if (style == STYLE_FORK) {
			drawFork(canvas);
		} else if (style == STYLE_CANCEL) {
			drawCancel(canvas);
		}
	}

	private void drawCancel(Canvas canvas) {

		int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// Example with min 60: from (15,30) to (24,45), then on to (45,20), inside the full border
		// circle.
		canvas.drawLine(min / 4, min / 2, min / 2.5f, min - min / 4, mCancelPaint);
		canvas.drawLine(min / 2.5f, min - min / 4, min - min / 4, min / 3, mCancelPaint);
		canvas.drawArc(mCircleRect, 0f, 360f, false, mRectPaint);
	}

	private void drawFork(Canvas canvas) {

		int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// Example with min 60: the diagonals run from (15,15) to (45,45) and from (45,15) to
		// (15,45).
		canvas.drawLine(min / 4, min / 4, min - min / 4, min - min / 4, mForkPaint);
		canvas.drawLine(min - min / 4, min / 4, min / 4, min - min / 4, mForkPaint);
		canvas.drawArc(mCircleRect, 0f, 360f, false, mRectPaint);

	}

	private void drawArc(Canvas canvas) {

		mLoadingPath.reset();
		float start = startP;
		float end = endP;
		// The third argument of addArc and drawArc is a sweep, not an end angle. In a normal cycle
		// the arc starts at startP and sweeps endP degrees; in an alternate cycle it starts at
		// endP and sweeps endP-360, backwards. Example at 650 ms, when both values are 180: a
		// normal cycle sweeps from 180 through 180 more degrees, and an alternate one sweeps from
		// 180 back by 180.
		if (isRepeat) {
			start = endP;
			end = endP - 360f;
		}
		mLoadingPath.addArc(mCircleRect, start, end);
		canvas.drawArc(mCircleRect, start, end, false, mRectPaint);

		// draw text
		if (isShowProgress) {
			drawText(canvas);
		}
	}

	private void drawText(Canvas canvas) {

		// progress is a fraction truncated to a whole percent, so 0.456 shows "45". The text is
		// centred on the middle of the square with its baseline half a text height below the
		// centre.
		String textContent = (int) (progress * 100) + "";
		mTextPaint.getTextBounds(textContent, 0, textContent.length(), mTextRect);
		int textY = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2;
		int textx = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2;
		int left = textx - mTextRect.width() / 2;
		int top = textY + mTextRect.height() / 2;
		canvas.drawText(textContent, left, top, mTextPaint);
	}

	public void fork() {
		style = STYLE_FORK;
		animationStop();
		invalidate();
	}

	public void loading() {
		style = STYLE_LOADING;
		// No invalidate is needed here because the started animators call the setters, and the
		// setters redraw.
		animationStart();
	}

	public void cancel() {
		style = STYLE_CANCEL;
		animationStop();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the infinitely repeating animators so they no longer drive redraws once the view
		// is detached; onAttachedToWindow starts them again while loading.
		animationStop();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the animators stopped on detach, but only in the loading style and only if they
		// are not already running.
		if (style == STYLE_LOADING && !objectAnimatorStart.isStarted()) {
			animationStart();
		}
	}

	public boolean isFork() {
		return style == STYLE_FORK;
	}

	public boolean isLoading() {
		return style == STYLE_LOADING;
	}

	public boolean isCancel() {
		return style == STYLE_CANCEL;
	}

	public void setProgress(float progress) {
		// Neither this nor showProgress redraws; the next frame of the running loading animation
		// shows the new value.
		this.progress = progress;
	}

	public float getProgress() {
		return progress;
	}

	public void showProgress(boolean is) {
		this.isShowProgress = is;
	}

	public boolean isShowProgress() {
		return isShowProgress;
	}

}
