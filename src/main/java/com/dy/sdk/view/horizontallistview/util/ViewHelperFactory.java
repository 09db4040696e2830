/*
 * Holds helper classes that each wrap one View and offer View calls that later API levels added.
 * ViewHelperDefault builds them from postDelayed and scrollTo and always reports no hardware
 * acceleration.
 */
package com.dy.sdk.view.horizontallistview.util;

import android.view.View;

/**
 * View helpers by API level: ViewHelperDefault for the oldest, ViewHelper14 and ViewHelper16 for
 * the levels that have the View calls themselves.
 */
public class ViewHelperFactory {

    /**
     * Does with older calls what later API levels let a View do itself.
     */
    public static class ViewHelperDefault {

        protected View view;

        public ViewHelperDefault(View view) {
            this.view = view;
        }

        /** Runs the action on the next frame or so (about 10 ms). */
        public void postOnAnimation(Runnable action) {
            view.postDelayed(action, 10);
        }

        public void setScrollX(int value) {
            // scrollTo keeps the current vertical scroll, so only X changes.
            view.scrollTo(value, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            return false;
        }
    }
}
