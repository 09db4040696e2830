/*
 * Declares one callback per button of a three-button bottom dialog: top, bottom and center.
 */
package com.dy.sdk.listener;

/**
 * 底部弹窗-点击按钮回调
 */
public interface BottomDialogClickLister {
    void onClickTop();

    void onClickBottom();

    void onClickCenter();
}
