/*
 * Callback that receives the clicked View, so one handler can tell dialog buttons apart.
 */
package com.dy.sdk.listener;

import android.view.View;

/**
 * 弹窗按钮点击监听
 */
public interface OnDialogButtonClickListener {
    void onDialogButtonClick(View v);
}
