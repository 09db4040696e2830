/*
 * A TextView that applies the app font through BaseApp.setFont in each constructor, so the font is
 * set whether the view is built in code or inflated from XML, with or without a style.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dy.aikexue.BaseApp;

public class CartoonTextView extends TextView {

    public CartoonTextView(Context context) {
        super(context);
        BaseApp.setFont(this);
    }

    public CartoonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BaseApp.setFont(this);
    }

    public CartoonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BaseApp.setFont(this);

    }


}
