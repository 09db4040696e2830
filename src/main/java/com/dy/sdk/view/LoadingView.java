package com.dy.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dy.sdk.R;

/**
 * Alternates two bitmaps on every 50 ms tick and, when shown, steps the loading text every four
 * ticks.
 */
public class LoadingView extends View {

	private int defaultWidth;
	private int defaultHeight;
	private int realWidth;
	private int realHeight;
	private RectF dstRectf;
	private Bitmap[] bitmaps;
	private Paint paint; // paint to draw bitmap and text
	private int count; // (count/4) is the index of textString
	

	private boolean isAnimating; // True if is animating
	private String[] textString; // loading animation string

	private boolean isTextHide;
	private int textColor; // loading string color

	public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(); // init LoadingView
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); // init LoadingView
	}

	public LoadingView(Context context) {
		super(context);
		init(); // init LoadingView
	}

	private void init() {
		// Default size is 60x90 dp, a 2:3 ratio.
		defaultHeight = Math.round(90 * Resources.getSystem().getDisplayMetrics().density);
		defaultWidth = Math.round(60 * Resources.getSystem().getDisplayMetrics().density);
		paint = new Paint();
		paint.setAntiAlias(true); // Anti-aliasing
		paint.setFilterBitmap(true); // filter bitmap
		// Set the text drawing point is the center, x must be center,
		// y is the baseline of the text
		paint.setTextAlign(Paint.Align.CENTER);

		textColor = Color.parseColor("#666666");
		paint.setColor(textColor);

		count = 0;
		textString = new String[] { "正在加载中.", "正在加载中..", "正在加载中..." };
		isTextHide = true;
		isAnimating = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

		int resultWidth = 0;

		if (specWidthMode == MeasureSpec.EXACTLY) {
			resultWidth = specWidthSize;
		} else {
			resultWidth = defaultWidth;
			if (specWidthMode == MeasureSpec.AT_MOST) {
				resultWidth = Math.min(defaultWidth, specWidthSize);
			}
		}

		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);

		int resultHeight = 0;
		if (specHeightMode == MeasureSpec.EXACTLY) {
			resultHeight = specHeightSize;
		} else {
			resultHeight = defaultHeight;
			if (specHeightMode == MeasureSpec.AT_MOST) {
				resultHeight = Math.min(defaultHeight, specHeightSize);
			}
		}

		setMeasuredDimension(resultWidth, resultHeight);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The 7:9 content box is compared with the view's own shape.
		if (w * 9 > h * 7) {// wider than 7:9
			realHeight = h;
			// Fits a 7:9 content box to the full height and centres it horizontally. For w=200,
			// h=180: realWidth is 140 and dstRectf is (50,20,150,146), a 100x126 image area.
			realWidth = realHeight * 7 / 9;
			dstRectf = new RectF((w - realWidth) / 2 + realWidth / 7, realHeight / 9,
					(w - realWidth) / 2 + realWidth * 6 / 7, realHeight * 22 / 27);
		} else if (w * 9 < h * 7) {// narrower than 7:9: fits the full width and centres vertically
			realWidth = w;
			realHeight = realWidth * 9 / 7;
			dstRectf = new RectF(realWidth / 7, (h - realHeight) / 2 + realHeight / 9, realWidth * 6 / 7,
					(h - realHeight) / 2 + realHeight * 22 / 27);
		} else { // exactly 7:9
			realWidth = w;
			realHeight = h;
			dstRectf = new RectF(realWidth / 7, realHeight / 9, realWidth * 6 / 7, realHeight * 22 / 27);
		}

		// Rebuilt on every size change and decoded near the draw size. For the same example, the
		// target is 140*5/7=100 by 180*19/27=126, matching dstRectf.
		bitmaps = new Bitmap[2];
		bitmaps[0] = getBitmap(R.drawable.loading1, realWidth * 5 / 7, realHeight * 19 / 27);
		bitmaps[1] = getBitmap(R.drawable.loading2, realWidth * 5 / 7, realHeight * 19 / 27);
	}

	/**
	 * this method is used to get bitmap in the specified size
	 * 
	 * @param resId
	 *            , the id of bitmap
	 * @param reqWidth
	 *            , the target width to show in view
	 * @param reqHeight
	 *            , the target height to show in the view
	 * @return bitmap
	 */
	private Bitmap getBitmap(int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions. The second decodes the image downsampled.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(getResources(), resId, options);
	}

	/**
	 * Calculate a sampleSize value from the larger rounded ratio of the
	 * bitmap size to the target size
	 * 
	 * @param options,
	 *            can get the width and height of the bitmap in this options
	 * @param reqWidth
	 *            , the target width to show in view
	 * @param reqHeight
	 *            , the target height to show in view
	 * @return an int value
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Takes the larger rounded ratio so both sides shrink enough. For example, a 400x300
			// image for a 100x126 target gives width ratio 4 and height ratio 2, so 4 is used.
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text size scales with the content width: one eighth of it.
		paint.setTextSize(realWidth / 8);		
		canvas.drawBitmap(bitmaps[count % 2], null, dstRectf, paint);

		if (!isTextHide) {
			// The baseline sits 12/13 of the content height below the content top. For h=180:
			// 0+166 = 166.
			canvas.drawText(getLoadingString(), getWidth() / 2, (getHeight() - realHeight) / 2
					+ realHeight * 12 / 13, paint);
		}
		// Each draw schedules the next tick, so draw, message and invalidate form a loop. The loop
		// stops once the handler sees isAnimating false. A draw while a tick is pending adds none.
		if (!handler.hasMessages(10)) {
			handler.sendEmptyMessageDelayed(10, 50);
		}
	}

	/**
	 * Increases count on every tick while animating; the loading image
	 * changes every tick and the index of textString every 4 ticks
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10 && isAnimating) {
				count++;
				// Wraps at four ticks per string. With three strings, count runs 0 to 11; count%2
				// picks the bitmap and count/4 picks the text.
				if (count > textString.length * 4 - 1)
					count = 0;
				invalidate();
			}
		};

	};

	/**
	 * Get loading text that is going to show to users
	 * 
	 * @return
	 */
	private String getLoadingString() {
		return textString[count / 4];
	}

	public void setTextColor(int color) {
		this.textColor = color;
		paint.setColor(textColor);
	}

	public void setTextString(String[] textString) {
		this.textString = textString;
		// Resetting keeps count/4 inside the new array's range.
		this.count = 0; // reset count to 0 when set new textString
	}

	public void hideText() {
		this.isTextHide = true;
	}

	public void showText() {
		this.isTextHide = false;
	}

	public boolean isTextHide() {
		return this.isTextHide;
	}

	public void startAnimation() {
		if (!isAnimating) {
			this.isAnimating = true;
			// Restarts the tick loop, which ended when the handler last saw isAnimating false.
			handler.sendEmptyMessage(10);
		}
	}

	public void stopAnimation() {
		this.isAnimating = false;
	}

	public boolean isAnimating() {
		return this.isAnimating;
	}

}
