/*
 * Adds to ViewHelper14 a postOnAnimation that hands the runnable to the View's platform method,
 * which runs it on the next animation frame. That method exists only from API 16.
 */
package com.dy.sdk.view.horizontallistview.util.v16;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.dy.sdk.view.horizontallistview.util.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {

    public ViewHelper16(View view) {
        super(view);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void postOnAnimation(Runnable action) {
        view.postOnAnimation(action);
    }
}
