/*
 * Abstract base that holds the shared settings for dialog builders. Defaults are the
 * IOSScaleDialog theme, no cancel on outside touch, cancel on back, and empty title and body.
 * Subclasses turn these settings into a CommonDialog through build().
 */
package com.dy.sdk.view.dialog;

import android.content.Context;
import android.view.View;

import com.dy.sdk.R;

public abstract class CommonBuilder {
    protected Context context;
    protected int themeId = R.style.IOSScaleDialog;
    protected View contentView = null;

    //是否需要显示
    protected boolean isNeedToShow = false;
    //控制：点击屏幕以外区域是否响应退出（默认否）
    protected boolean isCanceledOnTouchOutside = false;
    //控制：窗体返回键退出（默认是）
    protected boolean isCancelable = true;
    //标题
    protected CharSequence title = "";
    //主体
    protected CharSequence contentText = "";

    public abstract CommonDialog build();
}
