/*
 * A network check that returns exactly what CTools.hasInternet returns.
 */
package com.dy.sdk.utils;

import android.content.Context;

public class Util {

    /**
     * Same check as CTools.hasInternet.
     */
    public static boolean isNetworkAvailable(Context context) {
        return CTools.hasInternet(context);
    }
}
