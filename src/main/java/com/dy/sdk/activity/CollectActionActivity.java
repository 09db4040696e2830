/*
 * Shared base for screens: on creation it colours the status bar by login role and starts a
 * per-screen action recorder. Each lifecycle callback is forwarded to that recorder in a fixed
 * order around the framework call. The helper calls back into onTime, which writes the time spent
 * so far. The helper is built in onCreate, so every later callback relies on onCreate having run
 * first.
 */
package com.dy.sdk.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dy.sdk.R;
import com.dy.sdk.utils.CollectActionActivityHelper;
import com.dy.sdk.utils.CollectActionTool;
import com.dy.sdk.utils.StatusBarTool;

/**
 * Base of the SDK's screens. It tints the status bar with the theme colour of the login role, and
 * records the screen's actions: a page view when it is created, then the time spent on it (on the
 * helper's timer, on pause and on finish). The records go to CollectActionTool's store, which
 * UploadLearnData uploads. The record key is the screen's class name, the host the app's package.
 */
public class CollectActionActivity extends Activity implements CollectActionActivityHelper.Timer {

    /**
     * Null until onCreate; the lifecycle overrides below dereference it, so subclasses must call
     * super.onCreate before anything that can trigger them.
     */
    protected CollectActionActivityHelper collectHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        // The tool is set up before the helper is built, because the helper's onCreate records a
        // page view into it.
        CollectActionTool.init(getApplicationContext());
        collectHelper = new CollectActionActivityHelper(this, this, getClass().getName(), getPackageName());
        collectHelper.onCreate(savedInstanceState);
    }

    /**
     * The status bar takes the title bar's colour (blue for a teacher login, green otherwise).
     */
    protected void setStatusBar() {
        // Subclasses may override this to pick another colour, or call setStatusBar(int) directly.
        int color = StatusBarTool.isLoginByTeacher(this) ? R.color.color_blue_topBar : R.color.color_green_topBar;
        setStatusBar(getResources().getColor(color));
    }

    protected void setStatusBar(int color) {
        // Below Lollipop the window has no status bar colour, so the call does nothing there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // itself, so the flag is added first.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(color);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        collectHelper.onResume();
    }

    @Override
    protected void onPause() {
        // The helper records the time spent before the framework pause runs.
        collectHelper.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        // The final time record is stored while the activity is still alive, before the framework
        // finish.
        collectHelper.finish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        collectHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * The helper's timer: stores the time spent since the last record.
     */
    @Override
    public void onTime() {
        collectHelper.updateCurrentAction();
    }
}
