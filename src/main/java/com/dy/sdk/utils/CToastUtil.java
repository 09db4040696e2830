/*
 * Shows a toast at once with Android's short or long duration. Call it from a thread with a
 * Looper, normally the UI thread.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class CToastUtil {

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
