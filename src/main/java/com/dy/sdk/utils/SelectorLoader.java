/*
 * Lazily created singleton that builds a two-state background from two drawables, one shown while
 * pressed and the other in every other state.
 */
package com.dy.sdk.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * 代码生成按下状态的背景
 */
public class SelectorLoader {

    private static SelectorLoader instance;

    private SelectorLoader() {}

    public static synchronized SelectorLoader getInstance() {
        if (instance == null) {
            instance = new SelectorLoader();
        }
        return instance;
    }

    public void setBackgroundSelector(View view, Drawable normal, Drawable pressed) {
        // Note the argument order. This method takes normal first, the helper takes pressed first.
        view.setBackgroundDrawable(getPressStateSelectorDrawable(pressed, normal));
    }

    /**
     * 按下时为 pressed，否则为 normal
     */
    public Drawable getPressStateSelectorDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // States are matched in the order they were added. The pressed state must come before the
        // empty set, which matches every state and would otherwise always win.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
