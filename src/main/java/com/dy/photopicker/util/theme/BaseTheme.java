/*
 * Serializable so it can travel as the "custom_theme" extra; subclasses only overwrite the three
 * resource ids in their constructors, and the selection limit stays settable on every theme.
 */
package com.dy.photopicker.util.theme;

import com.dy.photopicker.R;

import java.io.Serializable;

/**
 * 选图页面的主题：最多可选数量，标题栏颜色，完成按钮背景，选中标记
 */
public class BaseTheme implements Serializable {

    /**
     * Defaults to 9; PickPhotoView overwrites it with its maxSize attribute.
     */
    private int maxSelectImageSize = 9;
    protected int titleBarColor = R.color.select_photo_title_bar;
    protected int nextBtnBg = R.drawable.btn_bg_orange;
    protected int selectedIcon = R.drawable.compose_photo_preview_right;

    public int getMaxSelectImageSize() {
        return maxSelectImageSize;
    }

    public void setMaxSelectImageSize(int maxSelectImageSize) {
        this.maxSelectImageSize = maxSelectImageSize;
    }

    public int getTitleBarColor() {
        return titleBarColor;
    }

    public int getNextBtnBg() {
        return nextBtnBg;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }
}
