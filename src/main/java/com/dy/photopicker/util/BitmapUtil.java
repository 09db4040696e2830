/*
 * Decodes down-sampled, rotated thumbnails and keeps them in one process-wide LRU cache keyed by
 * file path; thumbnail ties the two together by checking the cache before decoding and storing
 * each new result.
 */
package com.dy.photopicker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.LruCache;

/**
 * 缩略图的采样解码（按拍摄方向旋转）与内存缓存
 */
public class BitmapUtil {

    private static BitmapUtil instance;

    private final LruCache<String, Bitmap> memoryCache;

    private BitmapUtil() {
        // 最多使用可用内存的 1/8
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so two threads can't both see null and build two caches.
     */
    public static synchronized BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    public Bitmap getBitmapFromMemoryCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced.
        if (getBitmapFromMemoryCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 按 reqWidth x reqHeight 采样解码，再按 orientation（角度）旋转，null 时不旋转
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight, Integer orientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles the sample while halving still leaves both sides at least the requested
            // size: a 4000 x 3000 photo at 200 x 200 stops at 8 and decodes to about 500 x 375.
            // Zero or negative sizes decode at full size.
            while (options.outHeight / 2 / inSampleSize >= reqHeight && options.outWidth / 2 / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null && orientation != null && orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * 缩略图：视频用其缩略图文件，按路径缓存在内存中
     */
    public static Bitmap thumbnail(com.dy.photopicker.model.Photo photo, int size) {
        String path = photo.isVideo() ? photo.getThumbnail() : photo.getDataPath();
        if (path == null) {
            return null;
        }
        // The key is the path alone, so a later call with another size gets whichever bitmap was
        // decoded first.
        Bitmap bitmap = getInstance().getBitmapFromMemoryCache(path);
        if (bitmap == null) {
            bitmap = decodeSampledBitmapFromPath(path, size, size, photo.getOrientation());
            if (bitmap != null) {
                getInstance().addBitmapToMemoryCache(path, bitmap);
            }
        }
        return bitmap;
    }
}
