/*
 * Starts the app's launcher activity the way the platform would: it resolves the manifest's launch
 * intent to a class and drives that class through Robolectric's ActivityController, then sends the
 * connectivity broadcast after setup. launchPastSplash adds a wait on the main looper until the
 * splash layout is gone.
 */
package com.dy.aikexue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part in starting the app, as Android does it: the activity that the manifest names
 * for the launcher is created and resumed (BaseApp, from the manifest, is already running), and
 * the system's sticky CONNECTIVITY_ACTION broadcast reaches the receiver that the activity
 * registered, on the main thread once its onCreate has returned.
 */
public final class Launcher {
    private Launcher() {
    }

    /** Starts the app from its launcher; the main looper has not run yet. */
    public static <T extends Activity> T launch() {
        return Launcher.<T>start().get();
    }

    /** As launch, giving the controller that plays the rest of the activity's life. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity that the manifest declares with the MAIN
        // action and the LAUNCHER category; null means none is declared.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        Class<T> cls;
        try {
            // The component's class name is loaded by reflection, and the cast to Class<T> is
            // unchecked, so a T that does not match fails only at the caller.
            cls = (Class<T>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // activity is built with the launch intent, so getIntent() returns it.
        ActivityController<T> controller = Robolectric.buildActivity(cls, launcher).setup();
        // It is sent after setup so the receiver registered in onCreate already exists; because it
        // is sticky, it would also reach a receiver registered later.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return controller;
    }

    /** Starts the app and runs the main looper until the splash is gone. */
    public static <T extends Activity> T launchPastSplash() {
        final T activity = launch();
        Host.waitFor("the splash to go", () ->
                activity.findViewById(R.id.rl_splash).getVisibility() == View.GONE);
        return activity;
    }
}
