/*
 * Picks the title bar colour from a boolean flag in shared preferences, and reads the system
 * status-bar height. The flag is read again on every call, so a change shows up on the next
 * setTitleColor.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dy.sdk.R;

/**
 * 状态栏与标题栏的颜色，按登录身份：老师为蓝色，其他为绿色
 */
public class StatusBarTool {

    /**
     * 登录身份保存在 "dy_user" 的 "isLoginByTeacher"（StyleTestActivty 切换它）。
     */
    public static boolean isLoginByTeacher(Context context) {
        // A missing flag reads as false, which gives the green colour.
        return context.getSharedPreferences("dy_user", Context.MODE_PRIVATE).getBoolean("isLoginByTeacher", false);
    }

    /**
     * 标题栏背景设为当前身份的主题色（与 ThemeUtil.getThemeColor 相同）
     */
    public static void setTitleColor(View title, Activity activity) {
        int color = isLoginByTeacher(activity) ? R.color.color_blue_topBar : R.color.color_green_topBar;
        title.setBackgroundColor(activity.getResources().getColor(color));
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks the framework's own dimension up by name. If the platform has none, the id is 0
        // and the method returns 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
