/*
 * Lazily created singleton that makes solid, single-colour rectangular GradientDrawable
 * backgrounds: square corners, rounded per corner, or rounded evenly. dp2Px converts dp sizes to
 * the pixel radii these take.
 */
package com.dy.sdk.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 代码生成矩形背景
 */
public class ShapeLoader {

    private static ShapeLoader instance;

    private ShapeLoader() {}

    public static synchronized ShapeLoader getInstance() {
        if (instance == null) {
            instance = new ShapeLoader();
        }
        return instance;
    }

    public float dp2Px(float dp) {
        // Uses the system display metrics, so it needs no Context. For example, 8 dp at density 2
        // gives 16.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public Drawable getRectBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * radii: 8个值，依次为左上、右上、右下、左下的 x/y 半径
     */
    public Drawable getRectConnerBackground(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // Radii are in pixels, so dp sizes go through dp2Px first.
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public void setRectConnerBackground(View view, int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // Each call makes a new drawable, so changing one view's background leaves other views'
        // backgrounds as they are.
        view.setBackgroundDrawable(drawable);
    }
}
