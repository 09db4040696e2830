/*
 * Theme chosen when the stored role is not teacher, including when none is stored; it keeps the
 * base limit.
 */
package com.dy.photopicker.util.theme;

import com.dy.photopicker.R;

/**
 * 绿色主题（学生）
 */
public class GreenTheme extends BaseTheme {

    public GreenTheme() {
        titleBarColor = R.color.pp_theme_green_title_bg;
        nextBtnBg = R.drawable.selector_btn_green;
        selectedIcon = R.drawable.compose_photo_preview_green_right;
    }
}
