/*
 * Draws a round progress ring sized to the view: a full grey circle as the track and, over it, a
 * green arc whose sweep is in proportion to progress over maximum. Both setters invalidate so the
 * next frame redraws.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音播放进度：灰色圆环上按进度画绿色圆弧
 */
public class RecordPlayProgressBar extends View {

    private Paint mPaint;
    private RectF mRectF;
    private int mMaxProgress = 100;
    private int mProgress;

    public RecordPlayProgressBar(Context context) {
        this(context, null);
    }

    public RecordPlayProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mRectF = new RectF();
    }

    public void setMaxProgress(int maxProgress) {
        this.mMaxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 3 dp in pixels; the oval is inset by half a stroke on each side because a
        // stroke is centred on its path and would otherwise be clipped at the view's edges.
        float stroke = getResources().getDisplayMetrics().density * 3;
        mPaint.setStrokeWidth(stroke);
        mRectF.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(0xffdddddd);
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
        if (mMaxProgress > 0) {
            mPaint.setColor(0xff2ead63);
            // The arc starts at -90 degrees, the top, and sweeps clockwise, so progress 25 of 100
            // gives 90 degrees, a quarter ring; a maximum of 0 or less draws the track only.
            canvas.drawArc(mRectF, -90, 360f * mProgress / mMaxProgress, false, mPaint);
        }
    }
}
