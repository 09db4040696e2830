/*
 * Overlay that dims everything except a centred square frame and outlines that frame, either as a
 * square or as a circle. getFrame is also used by ClipImageView, so both views derive the same
 * frame from their own size, which is why they must be laid out at the same size.
 */
package com.dy.sdk.cropImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：左右离边 BORDERDISTANCE 的正方形（居中），ClipImageView.isReturnSquare 时画方框，否则画圆框；框外变暗
 */
public class ClipView extends View {

    /**
     * A public static that both views read on every layout and draw; change it before they are
     * laid out.
     */
    public static int BORDERDISTANCE = 100;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mostly opaque black, so the dimmed area still shows the image faintly.
        mShadowPaint.setColor(0xAA000000);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // A 2dp stroke, converted to pixels with the screen density.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * 框在本 View 中的位置（与同样大小的 ClipImageView 一致）
     */
    static RectF getFrame(View view) {
        // Worked: on a 1080x1920 view, side = 1080 - 200 = 880 and top = (1920-880)/2 = 520,
        // giving the frame (100, 520, 980, 1400). If the width is 200 or less, side is zero or
        // negative.
        float side = view.getWidth() - 2 * BORDERDISTANCE;
        float top = (view.getHeight() - side) / 2;
        return new RectF(BORDERDISTANCE, top, BORDERDISTANCE + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = getFrame(this);
        Path shadow = new Path();
        // With even-odd fill, the inner shape cuts a hole in the full-view rectangle, so only the
        // outside is dimmed.
        shadow.setFillType(Path.FillType.EVEN_ODD);
        shadow.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (ClipImageView.isReturnSquare) {
            shadow.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shadow, mShadowPaint);
            canvas.drawRect(frame, mBorderPaint);
        } else {
            shadow.addOval(frame, Path.Direction.CW);
            canvas.drawPath(shadow, mShadowPaint);
            canvas.drawOval(frame, mBorderPaint);
        }
    }
}
