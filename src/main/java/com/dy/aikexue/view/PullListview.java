/*
 * Only the constructor used when inflating from a layout is defined, so it is created from XML;
 * all list behaviour is ListView's own.
 */
package com.dy.aikexue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the my-experiments tab. Its callers use it as a plain ListView (adapter, item
 * clicks, visibility), so it adds no head or footer view: item positions stay those of the
 * adapter.
 */
public class PullListview extends ListView {

    public PullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
