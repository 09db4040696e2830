/*
 * Screen helpers: fullscreen on and off through the window's FLAG_FULLSCREEN, plus size lookups
 * and dp conversion.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕相关
 */
public class ScreenUtil {

    /**
     * 全屏或退出全屏
     */
    public static void full(Activity activity, boolean enable) {
        if (enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int dip2px(Context context, int dpValue) {
        return CTools.dip2px(context, dpValue);
    }

    /**
     * Read from the resources' DisplayMetrics on each call, unlike CTools.screenWidth, which holds
     * whatever getWindowWH last stored.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
