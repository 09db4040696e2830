/*
 * Static helpers that read connectivity, configuration and display state fresh on each call, plus
 * time formatting. getWindowWH is the only one with state. It writes the public static screenWidth
 * and screenHeight, which stay 0 until it is first called and change only when it is called again,
 * for example after a rotation.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具：网络状态、时间格式、屏幕尺寸
 */
public class CTools {

    /**
     * Filled by getWindowWH.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * 是否有可用的网络
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否是wifi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only TYPE_WIFI counts, so a connected mobile network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 毫秒转为播放时间：mm:ss，一小时以上为 HH:mm:ss
     */
    public static String milliseconds2Time(long ms) {
        // Example: 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05". 125000 ms
        // gives "02:05". Fractions of a second are truncated.
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * 毫秒时间戳按pattern格式化，例如 "yyyy-MM-dd HH:mm:ss"
     */
    public static String milliseconds2Time(long ms, String pattern) {
        // A fresh SimpleDateFormat per call, because that class is not thread-safe. The time is
        // shown in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.0, cast to 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取屏幕宽高，存入 screenWidth / screenHeight
     */
    public static void getWindowWH(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
