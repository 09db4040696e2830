/*
 * Theme chosen when the stored login role is teacher; it keeps BaseTheme's selection limit.
 */
package com.dy.photopicker.util.theme;

import com.dy.photopicker.R;

/**
 * 蓝色主题（老师）
 */
public class BlueTheme extends BaseTheme {

    public BlueTheme() {
        titleBarColor = R.color.color_blue_topBar;
        nextBtnBg = R.color.color_blue_press;
        selectedIcon = R.drawable.compose_photo_preview_blue_right2;
    }
}
