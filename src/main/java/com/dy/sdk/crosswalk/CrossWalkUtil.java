/*
 * Finds, loads and registers a Crosswalk native library stored in the app-private "libs"
 * directory, inside a subfolder named after Build.CPU_ABI. It can also clear Crosswalk cookies.
 * haveCrossWalk and getSoPath build the same path. loadSoFile loads the file directly, then uses
 * reflection to set the load-complete flags in the Crosswalk and Chromium loaders, so both report
 * the library as loaded.
 */
package com.dy.sdk.crosswalk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;

import org.chromium.base.PathUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.library_loader.ProcessInitException;
import org.xwalk.core.XWalkCookieManager;

public class CrossWalkUtil
{
    public static String XWALK_SO_NAME = "libxwalkcore.so";


    /**
     * Returns true only when a non-empty library file exists. As a side effect it creates the ABI
     * directory.
     */
    public static boolean haveCrossWalk(Context context)
    {
        boolean result = false;
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        try
        {
            File distFile = new File(dir.getAbsolutePath() + File.separator + Build.CPU_ABI);
            if (!distFile.exists())
                distFile.mkdirs();
            String newPath = distFile.getAbsolutePath() + File.separator + XWALK_SO_NAME;
            File file = new File(newPath);
            if (file.exists() && file.length() > 0)
                result = true;
            else
                result = false;
        } catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the directory but does not check that the library file itself exists.
     */
    public static String getSoPath(Context context)
    {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        File distFile = new File(dir.getAbsolutePath() + File.separator + Build.CPU_ABI);
        if (!distFile.exists())
            distFile.mkdirs();
        return distFile.getAbsolutePath() + File.separator + XWALK_SO_NAME;
    }

    public static void loadSoFile(String soPath, Context context)
    {
        try
        {
            System.load(soPath);
            LibraryLoader libraryLoader = LibraryLoader.get(1);
            Class loaderDelegate = Class.forName("org.xwalk.core.internal.XWalkViewDelegate");
            //加载完成标志
            Field field = loaderDelegate.getDeclaredField("sLibraryLoaded");
            field.setAccessible(true);
            field.setBoolean(null, true);  //Field 所属静态变量，直接利用null
            field.setAccessible(false);
            //加载完成标志
            field = LibraryLoader.class.getDeclaredField("mLoaded");
            field.setAccessible(true);
            field.setBoolean(libraryLoader, true);  //Field 所属成员变量，传递实例对象
            field.setAccessible(false);

            PathUtils.setPrivateDataDirectorySuffix("xwalkcore", context);
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } catch (ProcessInitException e)
        {
            e.printStackTrace();
        } catch (RuntimeException | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
    }



    /**清除 cookie**/
    public static String clearXWalkCookie(String url)
    {
        // Returns the cookie for url read before clearing, or null when there are none. All
        // cookies are removed either way.
        String cookie = null;
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        if (xWalkCookieManager.hasCookies())
        {
            cookie = xWalkCookieManager.getCookie(url);
            Log.e("xwalkcookie", cookie + "");
        }
        xWalkCookieManager.removeAllCookie();

        return cookie;
    }


}
