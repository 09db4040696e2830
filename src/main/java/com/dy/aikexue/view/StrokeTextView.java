/*
 * Adds an outline pass to TextView's drawing. setStrokeColorAndWith stores the colour and width
 * and forces a redraw. onDraw then draws the current text layout once with a stroking paint, and
 * TextView draws it again, filled, on top.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView that draws its text with an outline (描边) under the normal text. A stroke width of 0
 * draws no outline.
 */
public class StrokeTextView extends TextView {
    private int strokeColor;
    /**
     * In pixels; any value of 0 or less skips the outline.
     */
    private int strokeWidth;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置描边色和描边宽度 (width in pixels).
     */
    public void setStrokeColorAndWith(int color, int width) {
        strokeColor = color;
        strokeWidth = width;
        invalidate();
    }

    /**
     * Sets the text; null shows nothing.
     */
    public void mySetText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (strokeWidth > 0 && layout != null) {
            // The outline is the same layout drawn with a stroking paint, at the place where
            // TextView draws the text; the fill is then drawn over it by super.onDraw.
            TextPaint paint = getPaint();
            // getPaint is the paint TextView itself draws with, so its colour is saved here and
            // style, width and colour are put back before super.onDraw; otherwise the fill would
            // come out as an outline too.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            // save and restore keep the translation from shifting what super.onDraw draws.
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + getVerticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }

    /**
     * Where the text starts below the top padding for the view's vertical gravity.
     */
    private int getVerticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        // E.g. a height of 100 with top and bottom padding of 10 gives a box of 80; text 40 high
        // starts at 0 for TOP, 40 for BOTTOM and 20 otherwise. Text as tall as the box, or taller,
        // always starts at 0.
        if (gravity == Gravity.TOP || textHeight >= boxHeight) {
            return 0;
        }
        if (gravity == Gravity.BOTTOM) {
            return boxHeight - textHeight;
        }
        return (boxHeight - textHeight) >> 1;
    }
}
