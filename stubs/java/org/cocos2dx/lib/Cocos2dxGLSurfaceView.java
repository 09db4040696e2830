/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is native code that can't be had
 * here: the engine's drawing surface, written from its callers in this project. It draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The surface the engine draws on; the stand-in sets no renderer. */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        // Only calls super; the engine's constructor also sets up the view.
        super(context);
    }
}
