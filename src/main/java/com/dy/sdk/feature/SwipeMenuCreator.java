/*
 * Single-method callback interface; implementations receive a SwipeMenu instance through create.
 */
package com.dy.sdk.feature;

import com.dy.sdk.bean.SwipeMenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
