/*
 * Stand-in for the cocos2d-x engine (org.cocos2dx.lib), which is native code that can't be had
 * here: the engine's activity with the members this project's code calls, written from its
 * callers. It runs no engine: initCocos2dx does the engine's part in Java and shows on screen what
 * the engine was given.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;

public abstract class Cocos2dxActivity extends Activity {
    private static final String SO_NAME = "libcocos.so";

    /** The running engine activity. */
    protected static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's activity, whose onCreate also loads the native library and builds
        // its view, this one only records the instance, so nothing shows until initCocos2dx is
        // called.
        sContext = this;
    }

    /** The surface the engine draws on. */
    public abstract Cocos2dxGLSurfaceView onCreateView();

    /** Loads the engine's native library; the stand-in has none of its own. */
    protected boolean loadNativeLibraries() {
        return true;
    }

    /**
     * Starts the engine: loads its library, shows its surface, then asks the activity's hooks for
     * the game key and the two resource folders and whether this is a test run, as the engine
     * does, and closes the loading screen.
     */
    protected void initCocos2dx() {
        loadNativeLibraries();
        FrameLayout frame = new FrameLayout(this);
        frame.addView(onCreateView());
        TextView info = new TextView(this);
        info.setTextColor(Color.WHITE);
        info.setBackgroundColor(Color.DKGRAY);
        info.setGravity(Gravity.CENTER);
        info.setText("cocos2d-x stand-in\n"
                + "GAMEKEY: " + hook("GetKey", "GAMEKEY") + "\n"
                + "COMMONPATH: " + hook("GetKey", "COMMONPATH") + "\n"
                + "EXPPATH: " + hook("GetKey", "EXPPATH") + "\n"
                + "Testing: " + hook("Testing"));
        frame.addView(info);
        setContentView(frame);
        hook("cancelLoading");
    }

    /** Calls a static Java method of this activity's class, as the engine does from native code. */
    private Object hook(String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = getClass().getMethod(name, types);
            return m.invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            // A missing hook, or one that throws, gives null here, and the info text then shows it
            // as "null".
            return null;
        }
    }

    /** The folder the engine library is kept in. */
    public static String getSoFolderPath(Context context) {
        return new File(context.getDir("libs", Context.MODE_PRIVATE), Build.CPU_ABI).getPath();
    }

    /** The engine library file. */
    public static String getSoPath(Context context) {
        return getSoFolderPath(context) + File.separator + SO_NAME;
    }
}
