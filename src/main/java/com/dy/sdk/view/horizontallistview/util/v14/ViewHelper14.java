/*
 * Overrides setScrollX and isHardwareAccelerated from ViewHelperDefault so that each one calls the
 * wrapped View's own platform method directly.
 */
package com.dy.sdk.view.horizontallistview.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.dy.sdk.view.horizontallistview.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(View view) {
        super(view);
    }

    /**
     * TargetApi only silences lint. On a device below API 14 this call would fail at runtime.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }
}
