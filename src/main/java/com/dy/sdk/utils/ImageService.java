/*
 * Loads images from a URL for display. Each request runs on a shared two-thread pool and looks for
 * a JPEG cached under the MD5 hex of the URL in a "cache" folder on external storage. On a miss it
 * downloads the bytes, shrinks them to about maxSize KB, writes them to that folder and decodes
 * them. Either way the bitmap reaches a CallImage on the UI thread of the Activity passed as
 * context. Other static methods measure and prune that same folder or compress an image file with
 * the same routine. All members are static, so the pool, the folder and the isDelectOldData flag
 * are shared by every caller.
 */
package com.dy.sdk.utils;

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

    private static final String TAG = "ImageService";

    /**缓存文件夹名称*/
    private static String CAHCE_DIR = "cache";

    /**
     * 线程池
     * 创建两条可用线程
     * */
    private static ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**判断是否在删除旧数据*/
    private static boolean isDelectOldData = false;

    /**
     * 压缩后图片的最大大小（KB）
     * */
    public static int maxSize = 100;

    /**
     * Receives the decoded image on the UI thread; the bitmap can be null when the bytes or the
     * cache file do not decode.
     */
    interface CallImage {

        /**
         * 获得图片的回调
         * @param bitmap 图片
         * */
        void getBitmap(Bitmap bitmap);

    }

    /**
     * 获得图片
     * @param path 图片地址
     * @param context 调用图片的地方的上下文
     * @param callImage 获得图片回调函数
     * */
    public static void getImages(String path, Context context, CallImage callImage){
        //如果地址不存在
        if(path == null || path.equals("")){
            // An empty path ends the request here, and callImage is never called.
            return;
        }
        //执行者线程请求图片
        executorService.execute(new MRunable(path, callImage, context));
    }

    /**
     * 请求图片
     * */
    static class MRunable implements Runnable{

        private CallImage callImage;
        private String path;
        private Context context;

        public MRunable(String path, CallImage callImage, Context context){
            this.path = path;
            this.callImage = callImage;
            this.context = context;
        }

        @Override
        public void run() {
            //判断缓存
            try {
                // A cache hit is decoded from the file on the UI thread. A miss runs download,
                // compression and the cache write on this pool thread, then posts only the
                // finished bytes, so a later request for the same URL can find the file. context
                // must be an Activity, since both branches cast it to post back and compress casts
                // it to read the screen.
                String cachePath = judgeIsCache(path);
                if(cachePath.equals("")){
                    Log.e(TAG, "从网络获取新图片");
                    //从网络获取
                    byte[] imgByte = sendHttp(path);
                    //压缩图片
                    byte[] imgBuff =  compressBitmap(imgByte, context);
                    // Bytes that are no image are neither cached nor shown, as on an I/O failure.
                    if(imgBuff == null){
                        return;
                    }
                    //缓存图片
                    saveBitmap(path, imgBuff);
                    //处理数据
                    ((Activity) context).runOnUiThread(new MainRunnable(callImage, imgBuff));
                }else{
                    Log.e(TAG, "使用缓存图片：" + cachePath );
                    ((Activity) context).runOnUiThread(new CahceMainRunnable(cachePath, callImage));
                }
            } catch (MalformedURLException e) {
                // Download and read failures are only printed, and no callback is made.
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 在主线程回调解码后的图片
     * */
    static class MainRunnable implements Runnable{

        byte[] buff;
        CallImage callImage;

        public MainRunnable(CallImage callImage, byte[] buff){
            this.callImage = callImage;
            this.buff = buff;
        }

        @Override
        public void run() {
            // Decoding happens here on the UI thread, from the compressed bytes rather than from
            // the cached file.
            callImage.getBitmap(BitmapFactory.decodeByteArray(buff, 0, buff.length));
        }

    }

    /**
     * 在主线程回调缓存文件中的图片
     * */
    static class CahceMainRunnable implements Runnable{

        String cachePath;
        private CallImage callImage;

        public CahceMainRunnable(String cachePath, CallImage callImage){
            this.cachePath = cachePath;
            this.callImage = callImage;
        }

        @Override
        public void run() {
            // Reads the cached JPEG from disk on the UI thread.
            Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
            callImage.getBitmap(bitmap);
        }

    }

    /**
     * 设置图片至图片框
     * @param path 图片地址
     * @param imageView 图片控件
     * @param context 图片使用的上下文
     * */
    public static void setImageViewResource(final ImageView imageView, String path, Context context) {
        if(path == null || path.equals("")){
            return;
        }
        getImages(path, context, new CallImage() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                // imageView is final so this UI-thread callback can set the bitmap, a null one
                // included.
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 删除缓存文件夹内的所有数据
     * */
    public static void cleanCache() {
        // Deletes plain files only; any subfolders and the folder itself stay.
        if(judgeCacheDirExists()){
            try{
                // getCacheDirPath repeats the existence check and gives null when the folder is
                // gone.
                File file = getCacheDirPath();
                if(file == null){
                    return;
                }
                File[] files = file.listFiles();
                //删除旧数据
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.isFile()){
                        f.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除旧的一半数据
     * */
    public static void delectOldImage() {
        // Keys each file by its last-modified time, sorts the times ascending and deletes the
        // first half, the oldest; with 7 files, 7 / 2 = 3 are removed. Files sharing a time share
        // one map key, so only the one listed last among them can be deleted.
        if(judgeCacheDirExists()){
            try {
                File file = getCacheDirPath();
                if(file == null){
                    return;
                }
                File[] files = file.listFiles();
                Map<Long, File> timeMap = new HashMap<Long, File>();
                long[] times = new long[files.length];
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    timeMap.put(f.lastModified(), f);
                    times[i] = f.lastModified();
                }
                Arrays.sort(times);
                //删除旧数据
                for (int i = 0; i < times.length / 2; i++) {
                    File f = timeMap.get(times[i]);
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  设置清理缓存的缓存大小
     *  @param minSize 缓存大小
     * */
    public static void clearCacheMin(long minSize){
        // minSize is compared with bytes, since getCacheSize sums File.length().
        long size = getCacheSize();

        if(size > minSize){
            //删除较旧的一半文件
            delectOldImage();
            // Example: 8 files with distinct times over minSize drop to 4 after the first halving,
            // and a second halving follows whenever the folder lists, leaving 2.
            File[] dir = getCacheDirPath().listFiles();
            if(dir != null || getCacheDirPath().length() != 1){
                delectOldImage();
            }
        }
    }

    /**
     * 获得缓存文件夹的大小
     * @return 缓存大小
     * */
    public static long getCacheSize(){
        // Returns 0 when external storage is not mounted or the folder does not exist; otherwise
        // the total length of the files in it.
        File cacheFile = getCacheDirPath();

        // The folder must exist on mounted storage before its files are summed.
        if(cacheFile == null){
            return 0;
        }

        long size = 0;
        for (File f : cacheFile.listFiles()) {
            size += f.length();
        }
        return size;
    }

    /**
     * 文件压缩
     * @param file 源图片文件
     * @param maxSize 最大大小（KB）
     * */
    public static byte[] compressionImg(File file, int maxSize, Context context){
        // Reads the whole file into memory first. Files under maxSize KB are returned unchanged,
        // larger ones go through compress. Returns null on a read error or when it is no image.
        try {
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) != -1){
                output.write(buff, 0, len);
            }
            // The size is in whole KB, so a file of 103321 bytes counts as 100 and, with maxSize
            // 101, is returned as read.
            int size = (int)(file.length() / 1024);
            if(size < maxSize){
                //不需要压缩
                return output.toByteArray();
            }else{
                //图片压缩
                inputStream.close();
                byte[] fileByte = output.toByteArray();
                output.close();
                // compress reads the screen size through an Activity, so context must be one here
                // too.
                return compress(fileByte, context, maxSize);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取缓存目录路径
     * @return 缓存目录路径
     * */
    public static File getCacheDirPath(){
        File rootPath ;
        // Returns the folder only when external storage is mounted and the folder already exists;
        // within this class it is created only by saveBitmap.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory();
            File dirPath = new File(rootPath.getPath() + "/"  + CAHCE_DIR);
            if(dirPath.exists()){
                return dirPath;
            }
        }

        return null;
    }

    /**
     * 判断缓存文件夹是否存在
     * @return 是否存在
     * */
    private static boolean judgeCacheDirExists(){
        File rootPath ;
        // Same test as getCacheDirPath, returned as a boolean.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory();
            String disPath = rootPath.getPath() + "/" + CAHCE_DIR;
            File dirPath = new File(disPath);
            if(dirPath.exists()){
                return true;
            }
        }
        return false;
    }

    /**
     * 压缩图片大小
     * @param bytes 图片二进制
     * @param context 当前上下文
     *@return 压缩后的图片二进制
     * */
    private static byte[] compressBitmap(byte[] bytes, Context context) {
        // Returns null if compress throws IOException or the bytes are no image.
        try {
            return  compress(bytes, context, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 压缩图片
     * @param buff 源图片二进制
     * @param context 图片使用到的上下文
     * @param maxSize 最大的尺寸
     * */
    private static byte[] compress(byte[] buff, Context context, int maxSize) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        //只加载图片的尺寸
        options.inJustDecodeBounds = true;
        //记录图片的尺寸
        BitmapFactory.decodeByteArray(buff,0, buff.length, options);
        //设置图片缩放比例
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int winWidth = dm.widthPixels;
        int winHeight = dm.heightPixels;
        // Integer division against the screen size: a 3000x2000 image on a 1080x1920 screen gives
        // widthScale 2 and heightScale 1, so inSampleSize becomes 2 and the decode yields
        // 1500x1000.
        int heightScale = options.outHeight / winHeight;
        int widthScale = options.outWidth / winWidth;
        options.inJustDecodeBounds = false;
        // When both scales are at most 1, inSampleSize keeps its default of 1 and the image is
        // decoded at full size. Equal scales above 1 sample by that scale.
        if(heightScale > 1 & heightScale >= widthScale){
            options.inSampleSize = heightScale;
        }else if(widthScale > 1 & widthScale > heightScale){
            options.inSampleSize = widthScale;
        }
        //处理图片尺寸
        Bitmap comBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
        // Bytes that are no image give no bitmap, and no result.
        if(comBitmap == null){
            return null;
        }
        //压缩图片大小
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The loop below divides by 1024 before comparing, so with maxSize 100 any encoding under
        // 103424 bytes passes.
        comBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        //调整质量
        int quality = 100;
        // Each pass resets the buffer and re-encodes. Quality steps 90, 80, ..., 0; past 0 the
        // quality-0 bytes are kept.
        while (outputStream.toByteArray().length / 1024 > maxSize) {
            quality -= 10;
            if(quality < 0){
                break;
            }
            outputStream.reset();
            comBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        }

        Log.e(TAG, "" + outputStream.toByteArray().length / 1024);

        // The bitmap is recycled once its bytes are taken; only the byte array leaves this method.
        comBitmap.recycle();
        byte[] imgbyte = outputStream.toByteArray();
        outputStream.close();
        return imgbyte;
    }

    /**判断是否是已经缓存的图片*/
    private static String judgeIsCache(String path){
        try {
            // The cache name is the MD5 hex of the full URL plus ".jpg", matching the name
            // saveBitmap writes.
            String md5 = stringToMD5(path);

            File rootPath ;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootPath = Environment.getExternalStorageDirectory();
                File dirPath = new File(rootPath.getPath() + "/" + CAHCE_DIR);
                if(!dirPath.exists()){
                    // A miss is signalled by an empty string rather than null, which run() tests
                    // with equals.
                    return "";
                }
                File file = new File(dirPath + "/" + md5 + ".jpg");
                if(file.exists()){
                    return file.getPath();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 请求获得图片二进制
     * @param path 图片地址
     * @return 图片二进制
     * @throws IOException
     * */
    private static byte[] sendHttp(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // Only a 10-second read timeout is set; the whole body is read into memory before
        // returning.
        connection.setRequestMethod("GET");
        //超时时间
        connection.setReadTimeout(10000);
        //获得图片二进制
        InputStream inputStream = connection.getInputStream();
        byte[] buff = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for(int len = 0; (len = inputStream.read(buff)) != -1;){
            output.write(buff, 0, len);
        }

        byte[] imgByte = output.toByteArray();
        output.close();
        inputStream.close();

        return imgByte;
    }

    /**
     * 计算字符串的MD5十六进制值
     * @param str 源字符串
     * @return MD5值
     * */
    private static String stringToMD5(String str){
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e) {
            // On failure null is returned in place of the hex string.
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero so each byte is two hex digits, giving 32
            // characters for the 16-byte MD5.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();

    }

    /**
     * 保存图片
     * @param path 图片地址
     * @param buff 图片二进制
     * */
    private static String saveBitmap(String path, byte[] buff) throws IOException {
        File fileImg = null;

        try {

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.e(TAG, "不存在内存卡不做缓存");
                return null;
            }

            File rootPath = Environment.getExternalStorageDirectory();

            /** 判断根目录的存储空闲大小 */
            StatFs statFs = new StatFs(rootPath.getPath());
            long blocSize = statFs.getBlockSize();
            long availaBlock = statFs.getAvailableBlocks();
            // Free space on external storage in bytes, as available blocks times block size.
            long availableSpare = availaBlock * blocSize;

            // When space is short, the flag allows one run of delectOldImage followed by one
            // retry. Inside the retry the flag is still set, so a second shortage returns null
            // rather than pruning again. The retry's result is discarded, so this branch returns
            // null either way, and the finally blocks clear the flag.
            if(availableSpare < buff.length){
                if(isDelectOldData){
                    return null;
                }else{
                    isDelectOldData = true;
                    delectOldImage();
                    saveBitmap(path, buff);
                    return null;
                }
            }

            /** 创建缓存文件夹 */
            String tempPath = rootPath.getPath() + "/" + CAHCE_DIR;
            File fileDir = new File(tempPath);
            Log.e(TAG, "fileDir:" + fileDir.getPath());

            // The folder is created on the first save; if mkdirs fails, the exception is caught
            // below and nothing is written.
            if (!fileDir.exists()) {
                boolean mkdirs = fileDir.mkdirs();
                if(!mkdirs){
                    throw new Exception("创建缓存目录失败");
                }
            }

            String md5 = stringToMD5(path);

            fileImg = new File(fileDir.getPath() + "/" + md5 + ".jpg");

            Log.e(TAG, "fileImg:" + fileImg.getPath());
            // A file already cached for the same URL is overwritten.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
                    fileImg));
            bos.write(buff);
            bos.flush();
            bos.close();


        } catch (Exception e1) {
            // Errors are printed and not rethrown.
            e1.printStackTrace();
        }finally {
            isDelectOldData = false;
        }

        return fileImg != null ? fileImg.getPath() : null;
    }

}
