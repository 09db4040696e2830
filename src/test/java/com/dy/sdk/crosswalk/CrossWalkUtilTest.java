/*
 * Checks where the web runtime's library is looked for, that it counts as present only once the
 * file has bytes, that loading a non-library does not throw, and that clearing cookies returns the
 * page's cookie and then leaves none.
 */
package com.dy.sdk.crosswalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * S19: the web runtime's library is looked for in the app's private libs/<ABI> folder; a file
 * that is no library fails to load quietly; clearing cookies hands back the page's cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossWalkUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void runtimeIsThereOnlyWhenItsLibraryHasBytes() throws Exception {
        // The path is the ABI's folder under the app's private libs directory.
        String path = CrossWalkUtil.getSoPath(context);
        File lib = new File(context.getDir("libs", Context.MODE_PRIVATE), Build.CPU_ABI + "/libxwalkcore.so");
        assertEquals(lib.getPath(), path);
        // An absent file and an empty file both count as no runtime.
        assertFalse(CrossWalkUtil.haveCrossWalk(context));

        assertTrue(lib.createNewFile());
        assertFalse(CrossWalkUtil.haveCrossWalk(context));

        try (FileOutputStream out = new FileOutputStream(lib)) {
            out.write("not really a library".getBytes("UTF-8"));
        }
        // Any bytes are enough to count as present; the contents are not checked here.
        assertTrue(CrossWalkUtil.haveCrossWalk(context));
        CrossWalkUtil.loadSoFile(path, context); // fails to link: printed, not thrown
    }

    @Test
    public void clearingCookiesReturnsThePagesCookie() {
        // Clearing returns the page's cookie string and removes all cookies, so a second clear
        // returns null.
        CookieManager.getInstance().setCookie("http://course.example/live", "sid=42");
        assertEquals("sid=42", CrossWalkUtil.clearXWalkCookie("http://course.example/live"));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertNull(CrossWalkUtil.clearXWalkCookie("http://course.example/live"));
    }
}
