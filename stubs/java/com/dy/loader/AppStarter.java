/*
 * Plain stand-in for the maker's separate loader library (com.dy.loader), which no registry serves
 * and which has nothing to load here. It keeps the one member the app calls.
 */
package com.dy.loader;

import android.content.Context;

public class AppStarter {
    /** Called by MainActivity.attachBaseContext; there is nothing to start here. */
    public static void start(Context context) {
    }
}
