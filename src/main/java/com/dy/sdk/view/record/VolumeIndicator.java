/*
 * Draws a row of bars whose heights follow recent microphone amplitudes. Each takeIndicatorLevel
 * call maps an amplitude to a level from 1 to 10. It pushes that level onto the front of a
 * fixed-length queue, drops the oldest and redraws. onDraw lays the queue out from one edge,
 * newest first. setIndicatorCount builds the queue, so it must run before any level is pushed.
 */
package com.dy.sdk.view.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 负责振幅的显示
 */
public class VolumeIndicator extends View {

    private static final String TAG = "VolumeIndicator";

    private static final int DEFAULT_INDICATOR_COUNT = 10;
    private static final int DEFAULT_INDICATOR_LEVEL = 10;

    private Paint mPaint;
    private RectF mRectF;

    private int mIndicatorCount;
    private int mIndicatorMaxLevel;

    private boolean mReverse;

    /**
     * Holds exactly mIndicatorCount levels, newest first, and starts as all ones.
     */
    private LinkedList<Integer> mQueue;

    public VolumeIndicator(Context context) {
        this(context, null);
    }

    public VolumeIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRectF = new RectF();
        mPaint = new Paint();

        setIndicatorCount(DEFAULT_INDICATOR_COUNT);
        setIndicatorMaxLevel(DEFAULT_INDICATOR_LEVEL);
    }

    /**
     * Replaces the queue with count entries of level 1; with a count of zero, takeIndicatorLevel
     * would have nothing to remove.
     */
    public void setIndicatorCount(int count) {
        this.mIndicatorCount = count;
        mQueue = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            mQueue.add(1);
        }
    }

    public void setIndicatorMaxLevel(int maxLevel) {
        this.mIndicatorMaxLevel = maxLevel;
    }

    public int getIndicatorMaxLevel() {
        return mIndicatorMaxLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Each bar fills half of its band and the rest is the gap: width 200 with 10 bars gives
        // 20-pixel bands and 10-pixel bars. With height 100 and max level 10, each level is 10
        // pixels, so a level-5 bar is 50 high and centred from y 25.
        float bandWidth = (float) w / mIndicatorCount;
        float barWidth = bandWidth / 2f;
        float margin = bandWidth - barWidth;
        float levelHeight = getHeight() / mIndicatorMaxLevel;
        mPaint.setColor(0xfffbc45b);

        Iterator<Integer> iterator = mQueue.iterator();
        for (int i = 0; i < mIndicatorCount; i++) {
            int level;
            if (iterator.hasNext()) {
                level = iterator.next();
            } else {
                level = 1;
            }
            float height = level * levelHeight;
            mRectF.top = (h - height) / 2f;
            mRectF.bottom = mRectF.top + height;
            // Reversed, bar 0, the newest, sits at the right edge and older bars run leftward;
            // otherwise bar 0 sits at the left edge.
            if (mReverse) {
                mRectF.right = w - i * bandWidth;
                mRectF.left = mRectF.right - barWidth;
            } else {
                mRectF.left = i * bandWidth;
                mRectF.right = mRectF.left + barWidth;
            }
            canvas.drawRect(mRectF, mPaint);
        }
    }

    public void takeIndicatorLevel(int amplitude) {
        int lastIndicatorLevel = getIndicatorLevel(amplitude);
        mQueue.removeLast();
        mQueue.addFirst(lastIndicatorLevel);
        invalidate();
    }

    public void setReverse(boolean reverse) {
        this.mReverse = reverse;
    }

    /**
     * The thresholds are uneven: 599 gives 1, 1500 gives 5, 2500 gives 8, and 4000 or more gives
     * 10, whatever max level is set.
     */
    private int getIndicatorLevel(int amplitude) {
        return amplitude < 600 ? 1 :
                amplitude >= 600 && amplitude < 1000 ? 2 :
                        amplitude >= 1000 && amplitude < 1200 ? 3 :
                                amplitude >= 1200 && amplitude < 1400 ? 4 :
                                        amplitude >= 1400 && amplitude < 1600 ? 5 :
                                                amplitude >= 1600 && amplitude < 1800 ? 6 :
                                                        amplitude >= 1800 && amplitude < 2000 ? 7 :
                                                                amplitude >= 2000 && amplitude < 3000 ? 8 :
                                                                        amplitude >= 3000 && amplitude < 4000 ? 9 :
                                                                                10;
    }

}
