/*
 * Puts the SDK's static state into the condition of a fresh install or a new app process, and sets
 * the device's active network. Private static fields are cleared by reflection through setStatic,
 * while public ones are assigned directly. fresh also resets the cached folder and database, and
 * then calls restart, which clears only what lives in memory.
 */
package com.dy.sdk.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dy.sdk.download.CDownLoad;
import com.dy.sdk.download.DownLoadSqlUtil;

import org.cny.awf.net.http.H;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The tests' part as the host of the experiment screen: the SDK's in-memory state as a new process
 * of the app starts with it, and the device's network.
 */
public final class CocosProcess {
    private CocosProcess() {
    }

    /** A new install: nothing in memory, and the files are this test's own. */
    public static void fresh() {
        // Clearing the cached folder path makes it be computed again for this test's context; the
        // null database helper makes the next use open a new one.
        setStatic(Cocos2dDownResUtil.class, "CocosFolderPath", null);
        setStatic(DownLoadSqlUtil.class, "instance", null);
        // "NO" is what the engine later shows as "Testing: NO".
        AbsCocosActivity.IS_TEST_AIKEXUE = "NO";
        restart();
    }

    /** A new process of the app: nothing in memory (the HTTP layer's kept answers too), the files on disk stay. */
    public static void restart() {
        // Version map, version file path, helper and downloader instances, and the loading dialog
        // are all rebuilt on next use.
        Cocos2dDownResUtil.cocosVersionMap = null;
        setStatic(Cocos2dDownResUtil.class, "CocosVersionFilePath", null);
        setStatic(Cocos2dDownResUtil.class, "instance", null);
        setStatic(CDownLoad.class, "instance", null);
        AbsCocosActivity.loadingDialog = null;
        try {
            // The HTTP layer keeps answers in a static map, and clearing it makes every request
            // reach the backend again.
            Field cache = H.class.getDeclaredField("CACHE");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test loudly instead of being skipped.
            throw new IllegalStateException(e);
        }
    }

    /** The active network: a ConnectivityManager type, or null for none. */
    public static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) H.CTX.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null clears the active network; any other type becomes a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Sets a static field, private or not, by name; a null target is how reflection addresses a
     * static.
     */
    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
