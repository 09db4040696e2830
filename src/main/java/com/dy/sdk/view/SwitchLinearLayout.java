/*
 * A LinearLayout subclass that adds no behaviour: both constructors only pass their arguments on,
 * so it lays out its children exactly as LinearLayout does.
 */
package com.dy.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the day/night style test screen (activity_style_test). The screen switches its
 * style by restarting, which builds this layout and its ThemeUtil colours again.
 */
public class SwitchLinearLayout extends LinearLayout {

    public SwitchLinearLayout(Context context) {
        super(context);
    }

    public SwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
