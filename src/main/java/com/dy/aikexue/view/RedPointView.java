/*
 * Wraps an existing view so that a small counter badge floats over it. The constructor swaps the
 * target for a FrameLayout holding the target and this TextView. The setters then style the
 * badge's oval background, its text and its gravity, and show or hide toggle it; nothing else
 * touches the target.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A round badge with a number, drawn over the top-right corner of a target view. The constructor
 * puts the target into a FrameLayout in its place (same layout params and position) and adds the
 * badge above it, so the target must already be in a layout.
 */
public class RedPointView extends TextView {
    /**
     * The oval background; kept so setColorBg can recolour it later without replacing the
     * drawable.
     */
    private GradientDrawable bg;

    public RedPointView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        setBackgroundDrawable(bg);
        int padding = dip(3);
        setPadding(padding, 0, padding, 0);

        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and params are read before removeView, since the target has neither afterwards;
        // the container then takes the target's old slot and params, so its siblings don't move.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
        parent.addView(container, index, params);
    }

    /**
     * Text size of the number, in sp.
     */
    public void setSizeContent(int size) {
        // After the size is set, getLineHeight reflects it; e.g. a line height of 20.6 px gives a
        // minimum width of 21.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // The badge is at least as wide as it is high, so one digit gives a circle.
        setMinWidth((int) (getLineHeight() + 0.5f));
    }

    public void setColorContent(int color) {
        setTextColor(color);
    }

    public void setColorBg(int color) {
        bg.setColor(color);
    }

    /**
     * Where on the target the badge sits: a horizontal and a vertical Gravity, e.g. 5 (RIGHT) and
     * 48 (TOP).
     */
    public void setPosition(int horizontal, int vertical) {
        // The cast holds because the constructor added the badge with FrameLayout.LayoutParams;
        // e.g. 5 | 48 gives 53, top-right.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = horizontal | vertical;
        setLayoutParams(params);
    }

    /**
     * The number shown in the badge.
     */
    public void setContent(int num) {
        setText(String.valueOf(num));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels; at a density of 2 the 3 dp padding becomes 6 px.
     */
    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
