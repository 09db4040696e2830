/*
 * Image cropper that works as a pair with a ClipView of the same size stacked over it. Both call
 * ClipView.getFrame, so they agree on where the square frame sits. On the first layout after a
 * bitmap is set, the image is scaled to just cover the frame and centred. After that, each drag or
 * pinch updates one matrix and keepFrameCovered pulls it back so the frame is never left
 * uncovered. clip() draws the drawable through that same matrix into a bitmap the size of the
 * frame. isReturnSquare is static and shared with ClipView, so it should be set before either view
 * is drawn.
 */
package com.dy.sdk.cropImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放的图片，图片始终盖满裁剪框（见 ClipView）；clip() 取出框内部分，
 * 大小与框相同，isReturnSquare 时为方形，否则为圆形（框外透明）
 */
public class ClipImageView extends ImageView {

    /**
     * Static, so it is shared by every instance in the process as well as by ClipView's drawing.
     */
    public static boolean isReturnSquare = false;

    /**
     * Holds every drag and zoom since the initial fit; the same matrix is used for the screen and
     * for clip().
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Cleared whenever a new bitmap is set, so the next layout fits and centres it again.
     */
    private boolean mInitialized;
    private float mLastX, mLastY;
    private float mLastDistance;
    /**
     * A drag becomes a zoom when a second finger goes down, and any finger lifting ends both.
     */
    private int mMode; // 0 无，1 拖动，2 缩放

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without MATRIX scaling, ImageView would ignore setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mInitialized = false;
        // Asks for a layout so onLayout can redo the initial fit for the new bitmap.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits until there is both a drawable and a measured width, because the frame is derived
        // from the view size.
        if (!mInitialized && getDrawable() != null && getWidth() > 0) {
            // 刚好盖满裁剪框，居中
            Drawable d = getDrawable();
            RectF frame = ClipView.getFrame(this);
            // Worked: a 1080-wide view gives an 880 square frame; a 2000x1000 image gives
            // max(0.44, 0.88) = 0.88, so 1760x880, which covers the frame exactly in height.
            float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
            mMatrix.setScale(scale, scale);
            // getFrame puts the frame at the centre of the view, so centring in the view also
            // centres on the frame; in the example x moves by (1080-1760)/2 = -340.
            mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(mMatrix);
            mInitialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = 1;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a zoom; a third finger does not reset the baseline
                // distance.
                if (event.getPointerCount() == 2) {
                    mMode = 2;
                    mLastDistance = distance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                } else if (mMode == 2) {
                    float distance = distance(event);
                    // The ratio to the previous distance, so small steps multiply up: a move from
                    // 200 to 220 px scales by 1.1.
                    float scale = distance / mLastDistance;
                    // Zooms about the midpoint between the first two fingers, so the content under
                    // the fingers stays in place.
                    mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mLastDistance = distance;
                }
                // Clamped after every move, before the matrix is applied, so an uncovered frame is
                // never drawn.
                keepFrameCovered();
                setImageMatrix(mMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one finger of a pinch lifts, the other does not drag until a new gesture
                // starts, which avoids a jump from stale coordinates.
                mMode = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = 0;
                break;
        }
        // Consumes every event so the view keeps getting the rest of the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 缩小不能小于框，移动不能露出框
     */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF frame = ClipView.getFrame(this);
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(image);
        // Step one: if the image has shrunk below the frame, scale it back up about the frame's
        // centre.
        if (image.width() < frame.width() || image.height() < frame.height()) {
            // Worked: an image mapped to 800x1000 over an 880 frame scales by max(1.1, 0.88) =
            // 1.1, giving 880x1100.
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            // The rectangle is mapped again because the scale just changed the image's bounds.
            image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(image);
        }
        float dx = 0, dy = 0;
        // Step two: an edge pulled inside the frame is moved back out. Since the image is now at
        // least as big as the frame, at most one side per axis can need this.
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * 框内的图片，宽高等于框的边长
     */
    public Bitmap clip() {
        RectF frame = ClipView.getFrame(this);
        // The frame is square, so its width is used as both sides of the output.
        int side = (int) frame.width();
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // In round mode, everything outside the inscribed circle stays transparent.
        if (!isReturnSquare) {
            Path circle = new Path();
            circle.addCircle(side / 2f, side / 2f, side / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        // Moves the frame's top-left to the bitmap origin, then applies the on-screen matrix, so
        // the output shows exactly what appears inside the frame.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(mMatrix);
        getDrawable().draw(canvas);
        return bitmap;
    }
}
