/*
 * Stand-in for the Chromium base library that the Crosswalk web runtime bundles (org.chromium.base),
 * which can't be had here: only the member this project's code calls, written from its caller.
 */
package org.chromium.base;

import android.content.Context;

/**
 * Chromium's version stores the suffix for its data folders; in this stub
 * setPrivateDataDirectorySuffix ignores both arguments.
 */
public abstract class PathUtils {

    private PathUtils() {
    }

    /** Names the app-private folder the runtime keeps its data in (app_<suffix>); without the runtime, none. */
    public static void setPrivateDataDirectorySuffix(String suffix, Context context) {
    }
}
