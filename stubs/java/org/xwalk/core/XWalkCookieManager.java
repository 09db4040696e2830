/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), which can't be had here: its cookie
 * manager with the members this project's code calls. Without the runtime the web pages run in the
 * system WebView, so its cookies are the system's (android.webkit.CookieManager).
 */
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {

    private final CookieManager mCookieManager = CookieManager.getInstance();

    public boolean hasCookies() {
        return mCookieManager.hasCookies();
    }

    /** The cookies for url as "name=value; name2=value2", or null when there are none. */
    public String getCookie(String url) {
        return mCookieManager.getCookie(url);
    }

    public void removeAllCookie() {
        mCookieManager.removeAllCookie();
    }
}
