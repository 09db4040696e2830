/*
 * Stand-in for the outside HTTP library org.cny.awf, which no registry serves: a small working
 * replacement written from its callers in this project.
 */
package org.cny.awf.pool;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The images H has loaded, kept in memory by URL. */
public class BitmapPool {
    private static final LruCache<String, Bitmap> POOL = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The kept image of url, or null when it is not kept. */
    public static Bitmap cache(String url, int corner, int widthDp, int heightDp) {
        return url == null ? null : POOL.get(url);
    }

    public static void put(String url, Bitmap img) {
        if (url != null && img != null) {
            POOL.put(url, img);
        }
    }
}
