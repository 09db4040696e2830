/*
 * Loads images by URL on a two-thread pool, keeps compressed JPEG bytes in a cache folder on
 * external storage under an MD5-derived name, and hands decoded bitmaps to a CallImage callback on
 * the UI thread. A getImages call queues an MRunable, which asks judgeIsCache for a cached file.
 * On a miss it downloads with sendHttp, shrinks the bytes with compress, writes them with
 * saveBitmap and posts MainRunnable; on a hit it posts CahceMainRunnable to decode the file.
 * compress and MRunable cast the Context to Activity, so callers must pass an Activity. Static
 * helpers also empty the cache or drop its older half, and compressionImg shrinks a file or bitmap
 * on demand.
 */
package com.dy.photopicker.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageService {
    private static final String TAG =  "ImageService";
    // 线程池 建立出2个线程用于获取或者缓存图片
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);
    // 缓存文件夹名称
    private static String CAHCE_DIR = "cache";
    // 压缩后图片的最大大小，单位KB
    public static int maxSize = 100;

    // 是否清除过旧的缓存
    private static boolean isDelectOldData = false;

    /**
     * Returns at once for a null or empty path; otherwise the work runs off the calling thread and
     * the callback fires later, or not at all when download or decoding fails.
     */
    public static void getImages(String path, Context context, CallImage callImage) {
        if (path == null || path.equals("")) {
            return;
        }
        executorService.execute(new MRunable(path, callImage, context));

    }

    // 从网络上获取图片并设置图片 传入ImageView的资源
    public static void setImageViewResource(final ImageView imageView, String path, Context context) {
        // Same empty-path guard as getImages; the callback runs on the UI thread, so setting the
        // bitmap there is allowed, and a cached file that fails to decode sets null.
        if (path == null || path.equals("")) {
            return;
        }
        getImages(path, context, new CallImage() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    //清理掉较旧的一半缓存图片
    public static void delectOldImage() {
        // Nothing happens unless external storage is mounted and the cache directory already
        // exists.
        if (judgeCacheDirExists()) {
            File cacheFile;
            try {
                cacheFile = getCacheDirPath();
                if (cacheFile != null) {
                    File[] files = cacheFile.listFiles();
                    //对时间进行排序
                    Map<Long, File> timesFile = new HashMap<>();
                    long[] times = new long[files.length];
                    for (int i = 0; i < files.length; i++) {
                        // Keyed by modification time, so among files with equal times only the
                        // last one listed stays in the map.
                        timesFile.put(files[i].lastModified(), files[i]);
                        times[i] = files[i].lastModified();
                    }
                    //从小到大
                    Arrays.sort(times);
                    //删除较旧的一半
                    for (int i = 0; i < times.length / 2; i++) {
                        // times is sorted ascending, so the first half are the oldest; with 7
                        // files, 7 / 2 = 3 are removed and a single file is never removed.
                        File delectFile = timesFile.get(times[i]);
                        delectFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //清理缓存目录中的所有文件
    public static void cleanCache() {
        if (judgeCacheDirExists()) {
            File cacheFile;
            try {
                cacheFile = getCacheDirPath();
                if (cacheFile != null) {
                    File[] files = cacheFile.listFiles();
                    //删除只有文件的图片
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // Only plain files are removed; subdirectories are left in place.
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The whole file is read into memory. Files under maxSize KB are returned unchanged. Larger
     * ones go through compress, which needs an Activity context. Returns null on read failure or
     * when the file is no image.
     */
    public static byte[] compressionImg(File file, int maxSize, Context context) {
        ByteArrayOutputStream bos = null;
        FileInputStream inputStream = null;
        byte imgByte[];
        try {
            inputStream = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int length;
            while ((length = inputStream.read(b)) != -1) {
                bos.write(b, 0, length);
            }
            //检测大小  超过指定大小则压缩
            int size = (int) (file.length() / 1024);
            if (size < maxSize) {
                imgByte = bos.toByteArray();
                return imgByte;
            } else {
                imgByte = bos.toByteArray();
                // The maxSize parameter, not the static field, sets the limit here; an IOException
                // from compress is caught below and ends in null.
                return compress(imgByte, context, maxSize);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs for both the early returns and the failure paths, so the stream is closed
            // either way.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Unlike the File overload this always goes through compress, first re-encoding the bitmap as
     * quality-100 JPEG so compress has bytes to measure and sample.
     */
    public static byte[] compressionImg(Bitmap bitmap, int maxSize, Context context) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] imgByte;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            //检测大小  超过指定大小则压缩
            imgByte = bos.toByteArray();
            return compress(imgByte, context, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the directory only when storage is mounted and it already exists; it never creates
     * it, so a cache not yet written to gives null.
     */
    public static File getCacheDirPath() {
        // 是否存在内存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String disPath = Environment.getExternalStorageDirectory().getPath() + "/" + CAHCE_DIR;
            File dirFile = new File(disPath);
            if (dirFile.exists()) {
                return dirFile;
            }
        }
        return null;
    }

    //    如果存在内存卡就判断缓存目录是否存在
    private static boolean judgeCacheDirExists() {
        // 是否存在内存卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String disPath = Environment.getExternalStorageDirectory().getPath() + "/" + CAHCE_DIR;
            File dirFile = new File(disPath);
            if (dirFile.exists()) {
                return true;
            }
        }
        return false;
    }

    // 压缩图片到指定大小
    private static byte[] compressBitmap(byte[] inBuff, Context context) {
        byte[] result = null;
        try {
            // Uses the static maxSize field (100 KB unless changed) and turns an IOException into
            // null, the same null compress gives for bytes that are no image.
            result = compress(inBuff, context, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //   图片缓存调用
    private static byte[] compress(byte[] buff, Context context, int maxSize) throws IOException {
        //开始压缩图片
        //设置属性为仅仅获取大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills only outWidth and outHeight, allocating no pixels, so large
        // images can be measured cheaply.
        options.inJustDecodeBounds = true;
        //读取图片
        BitmapFactory.decodeByteArray(buff, 0, buff.length, options);

        //获取当前屏幕的默认显示对象
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取屏幕的宽和高（）
        int winWidth = dm.widthPixels;
        // Screen size comes from the Activity cast above; any other Context type fails there with
        // a ClassCastException.
        int winHeight = dm.heightPixels;
        //获取缩放比例
        int heightRatio = options.outHeight / winHeight;
        // Integer division truncates: a 2000-pixel-wide image on a 1080-wide screen gives 1, which
        // is not enough to sample, and a smaller image gives 0.
        int widthRatio = options.outWidth / winWidth;
        // Bounds-only mode must be turned off before the second decode, otherwise it would return
        // no bitmap.
        options.inJustDecodeBounds = false;
        // Sampling happens only when one ratio is above 1 and not smaller than the other. For
        // example, a 4000x3000 image on a 1080x1920 screen gives widthRatio 3 and heightRatio 1,
        // so inSampleSize is 3. Equal ratios above 1 sample by that ratio.
        if (heightRatio > 1 & heightRatio >= widthRatio) {
            options.inSampleSize = heightRatio;
        } else if (widthRatio > 1 & widthRatio > heightRatio) {
            options.inSampleSize = widthRatio;
        }
        //重新读出图片
        Bitmap comBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
        // Bytes that are no image give no bitmap, and no result.
        if (comBitmap == null) {
            return null;
        }
        //开始质量压缩，如果小于 maxSize 则 结束压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This quality-100 pass sets the starting size; the loop below runs only when it exceeds
        // maxSize KB.
        comBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 100;
        // Sizes are compared in whole KB by integer division. With maxSize 100, 102,500 bytes
        // gives 100, which is not above the limit, so the loop stops.
        // Past quality 0 the quality-0 bytes are kept.
        while (baos.toByteArray().length / 1024 > maxSize) {
            //这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;
            // At most ten re-encodes happen, at quality 90 down to 0, before the step to -10 ends
            // the loop.
            if (quality < 0) {
                break;
            }
            //清空baos
            baos.reset();
            // Each attempt re-encodes the sampled bitmap rather than the previous JPEG, so quality
            // losses do not compound.
            comBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        Log.e(TAG,""+baos.toByteArray().length / 1024);
        // The bitmap is created inside this method and only its bytes leave it, so it can be
        // recycled here.
        comBitmap.recycle();

        byte[] imgbyte = baos.toByteArray();
        baos.close();
        return imgbyte;
    }

    // 判断是否有缓存
    private static String judgeIsCache(String path) {
        // An empty string means no cache hit, and MRunable tests for exactly that; every path
        // returns either "" or an existing file's path, never null.
        String imgPath = "";
        File cacheFile;
        try {
            // The name is the MD5 hex of the full path plus ".jpg", the same name saveBitmap
            // writes, so a saved image is found on the next call for that path.
            String fileName = stringToMD5(path);
            // 是否有缓存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdFile = Environment.getExternalStorageDirectory();
                String disPath = sdFile.getPath() + "/" + CAHCE_DIR;
                File dirFile = new File(disPath);
                if (!dirFile.exists()) {
//                    缓存目录不存在
                    return "";
                }
                disPath = dirFile + "/" + fileName + ".jpg";
                cacheFile = new File(disPath);
                if (cacheFile.exists()) {
                    imgPath = cacheFile.getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgPath;
    }

    /**
     * The whole response body is buffered in memory; only a 10-second read timeout is set, and any
     * failure reaches MRunable as an IOException.
     */
    private static byte[] sendHttp(String stringUrl) throws IOException {
        byte[] imgByte;
        URL url = new URL(stringUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
//        读取超时
        connection.setReadTimeout(10000);
        InputStream inputStream = connection.getInputStream();
        byte[] buff = new byte[1024];
        int length;
//        存储缓存
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((length = inputStream.read(buff)) != -1) {
            bos.write(buff, 0, length);
        }
//        读出byte
        imgByte = bos.toByteArray();
        bos.close();
        return imgByte;
    }

    //    保存图片到本地
    private static String saveBitmap(String path, byte[] buff) throws IOException {
        File fileImg = null;
        try {
//            判断是否存在内存卡，如果存在就进行保存到内存卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
//                如果剩余空间不足以存放图片就先删除旧缓存
                File sdFile = Environment.getExternalStorageDirectory();
                // Free space is blocks times block size: with 4096-byte blocks and 10 free blocks,
                // 40,960 bytes, a 50,000-byte image triggers cleanup.
                StatFs sf = new StatFs(sdFile.getPath());
                // 获取单个数据块的大小（Byte）
                long blockSize = sf.getBlockSize();
                // 空闲的数据块的数量
                long blockCount = sf.getAvailableBlocks();
                // 可用空间大小（Byte）
                long availableSpare = (blockCount * blockSize);
                if (availableSpare < buff.length) {
                    // isDelectOldData allows one cleanup and retry per outer call, and the retry
                    // sees it set so it cannot recurse again; the flag is static and shared by
                    // both pool threads, and this call returns null whatever the retry did.
                    if (!isDelectOldData) {
//                         删除旧缓存
                        isDelectOldData = true;
                        delectOldImage();
//                         再次重复调用
                        saveBitmap(path, buff);
                    }
                    return null;
                }
                File fileDir;
                fileDir = new File(sdFile.getPath() + "/" + CAHCE_DIR);
                Log.e(TAG, "fileDir:" + fileDir.getPath());
                if (!fileDir.exists()) {
                    boolean mkdirs = fileDir.mkdirs();
                    if (!mkdirs) {
                        // Thrown only to reach the catch below, where fileImg is still null, so
                        // the method returns null.
                        throw new Exception("创建缓存目录失败");
                    }
                }
                // Must match the name judgeIsCache builds, or saved images would never be found.
                String fileName = stringToMD5(path);
                String disPath = fileDir.getPath() + "/" + fileName + ".jpg";
                fileImg = new File(disPath);
                Log.e(TAG, "fileImg:" + fileImg.getPath());
                // FileOutputStream replaces any existing file with this name, so saving the same
                // path twice keeps only the newer bytes.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileImg));
                bos.write(buff);
                bos.flush();
                bos.close();
                return fileImg.getPath();
            } else {
                Log.e(TAG, "不存在内存卡不做缓存");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset on every exit, including the retry's own, so the next save can clean up again.
            isDelectOldData = false;
        }
        // Reached only after a caught exception; fileImg is set only if the failure came at or
        // after opening the file, in which case its path is returned.
        return fileImg == null ? null : fileImg.getPath();
    }

    //MD5摘要
    private static String stringToMD5(String buff) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(buff.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Callers join this into file names, so a null here would turn into the text "null".
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF maps the signed byte to 0..255, and values below 0x10 get a leading zero,
            // so each byte gives two digits and the name is 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Package-private, so only code in this package can implement it; it is called on the UI
     * thread and its bitmap argument can be null.
     */
    interface CallImage {
        void getBitmap(Bitmap bitmap);
    }

    /**
     * Runs on a pool thread; I/O and network failures are only printed, so the callback is skipped
     * when loading fails.
     */
    static class MRunable implements Runnable {

        private CallImage callImage;
        private String path;
        private Context context;

        public MRunable(String path, CallImage callImage, Context context) {
            this.path = path;
            this.callImage = callImage;
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String cachePath = judgeIsCache(path);
                if (cachePath.equals("")) {
//                    下载网络图片
                    byte[] imgByte = sendHttp(path);
//                  缓存不存在，然后进行缓存
                    byte[] imgBuff = ImageService.compressBitmap(imgByte, context);
                    // Bytes that are no image are neither cached nor shown.
                    if (imgBuff == null) {
                        return;
                    }
                    // The save result is ignored, so the image is still shown when caching fails
                    // or storage is not mounted.
                    saveBitmap(path, imgBuff);
//                  返回从主线程
                    ((Activity) context).runOnUiThread(new MainRunnable(callImage, imgBuff));
                } else {
//                    存在缓存路径
                    ((Activity) context).runOnUiThread(new CahceMainRunnable(cachePath, callImage));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the compressed bytes on the UI thread before passing them to the callback.
     */
    static class MainRunnable implements Runnable {
        byte[] buff;
        CallImage callImage;

        public MainRunnable(CallImage callImage, byte[] buff) {
            this.callImage = callImage;
            this.buff = buff;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
            callImage.getBitmap(bitmap);
        }
    }

    /**
     * Decodes the cached file on the UI thread; a file that cannot be decoded yields null, which
     * goes straight to the callback.
     */
    static class CahceMainRunnable implements Runnable {
        String cachePath;
        private CallImage callImage;

        public CahceMainRunnable(String cachePath, CallImage callImage) {
            this.cachePath = cachePath;
            this.callImage = callImage;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
            callImage.getBitmap(bitmap);
        }
    }
}
