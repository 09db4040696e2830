/*
 * After every scroll step, checks whether the view's bottom edge has reached the end of its single
 * child. If it has and the scroll went down, it calls the listener. The listener fires on each
 * step that meets this, not only once per arrival at the bottom.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each time it is scrolled to the bottom of its content.
 */
public class BottomScrollView extends ScrollView {

    private OnScrollToBottomListener onScrollToBottomListener;

    public BottomScrollView(Context context) {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // t > oldt limits this to downward scrolls. Example: a 2000 px child in an 800 px view
        // with no padding fires once t reaches 1200, and again on each further downward step.
        if (onScrollToBottomListener != null && child != null && t > oldt
                && t + getHeight() >= child.getHeight() + getPaddingTop() + getPaddingBottom()) {
            onScrollToBottomListener.onScrollBottomListener();
        }
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener();
    }
}
