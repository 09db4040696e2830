/*
 * Decodes images at a reduced sample size to limit memory, measures bitmap memory and saves
 * bitmaps as JPEG. Both getRightBitmap overloads make two decode passes on one Options object. The
 * first pass reads bounds only and fills outWidth and outHeight. A zoomBitmap overload turns these
 * into inSampleSize, fitted to 80% of the screen or to a given width and height. The second pass
 * then decodes for real as RGB_565. createBitmap follows the same two-pass idea for files with its
 * own ratio rule. Decode and save failures are caught and come back as null or false.
 */
package com.dy.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Title: 图片工具类
 */
@SuppressWarnings("all")
public class CBitmapTool {

    /**
     * Mutable statics. Only TYPE_RES, where path holds a decimal resource id, and TYPE_FILE are
     * decoded; any other type, TYPE_NET included, returns null.
     */
    public static int TYPE_RES = 1; // bitmap的资源id
    public static int TYPE_FILE = 2; // bitmap转化为file
    public static int TYPE_NET = 3; // bitmap网络

    /**
     * 显示允许范围内的高清图片-防止oom
     */
    public static Bitmap getRightBitmap(Context tx, int type, String path, BitmapFactory.Options opt) {
        Bitmap bitmap = null;
        try {
            // A caller-supplied Options object is changed in place, and its bounds and sample
            // fields are overwritten.
            if (opt == null) {
                opt = new BitmapFactory.Options();
            }
            opt.inJustDecodeBounds = true; // 1.控制图片不解析，仅仅宽高等属性-防止oom
            if (type == TYPE_RES) { // 图片bitmap
                // A non-numeric path makes parseInt throw; the exception is caught, so the method
                // returns null.
                BitmapFactory.decodeResource(tx.getResources(), Integer.parseInt(path), opt);
            } else if (type == TYPE_FILE) { // 图片文件
                BitmapFactory.decodeFile(path, opt);
            }
            Log.e("wid/heig -1", opt.outWidth + "-" + opt.outHeight);
            // Casts the Context to Activity; any other Context throws ClassCastException, which is
            // caught, and null is returned.
            opt.inSampleSize = zoomBitmap((Activity) tx, type, path, opt); // 2.按屏幕大小计算缩放倍数
            // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565; // 图片像素点的储存格式
            opt.inDither = false; // 3.不使用抖动
            opt.inJustDecodeBounds = false; // 图片解析并放入到-解码比例模式中
            opt.inPurgeable = true; // 使之可以自动回收
            opt.inInputShareable = true;
            if (type == TYPE_RES) { // 图片bitmap
                bitmap = BitmapFactory.decodeResource(tx.getResources(), Integer.parseInt(path), opt);
            } else if (type == TYPE_FILE) { // 图片文件
                bitmap = BitmapFactory.decodeFile(path, opt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } // end of try catch
        return bitmap;
    }

    /**
     * 显示允许范围内的高清图片-防止oom
     */
    public static Bitmap getRightBitmap(Context tx, int type, String path, int w, int h, BitmapFactory.Options opt) {
        Bitmap bitmap = null;
        try {
            if (opt == null) {
                opt = new BitmapFactory.Options();
            }
            opt.inJustDecodeBounds = true; // 1.控制图片不解析，仅仅宽高等属性-防止oom
            if (type == TYPE_RES) { // 图片bitmap
                BitmapFactory.decodeResource(tx.getResources(), Integer.parseInt(path), opt);
            } else if (type == TYPE_FILE) { // 图片文件
                BitmapFactory.decodeFile(path, opt);
            }
            // Unlike the overload above, the sample size comes from the caller's w and h, and no
            // Activity is needed.
            opt.inSampleSize = zoomBitmap(w, h, opt); // 2.按指定宽高计算缩放倍数
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inDither = false; // 3.不使用抖动
            opt.inJustDecodeBounds = false; // 图片解析并放入到-解码比例模式中
            opt.inPurgeable = true; // 使之可以自动回收
            opt.inInputShareable = true;
            if (type == TYPE_RES) { // 图片bitmap
                bitmap = BitmapFactory.decodeResource(tx.getResources(), Integer.parseInt(path), opt);
            } else if (type == TYPE_FILE) { // 图片文件
                bitmap = BitmapFactory.decodeFile(path, opt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } // end of try catch
        return bitmap;
    }

    /**
     * 按系统版本获取Bitmap占用的内存大小
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Picks the most exact call the running platform offers; a null bitmap throws.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, times 50 rows gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight(); // 每行字节数乘以高度
    }

    /**
     * 按屏幕宽高的80%获取缩放倍数，并写入opt.inSampleSize
     */
    public static int zoomBitmap(Activity act, int resType, String path, BitmapFactory.Options opt) {
        int ww = 0; // 初始化每个分辨率所对应的宽高
        int hh = 0;
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        // On a 1080x1920 screen the limit is 864x1536.
        ww = (int) (dm.widthPixels * 0.8); // 获取可以显示的大小是手机宽高的80% | 防止图片填充满了
        hh = (int) (dm.heightPixels * 0.8);

        int bw = opt.outWidth; // 原始图片对应的宽高
        int bh = opt.outHeight;

        float ratio;
        // A failed bounds pass leaves outWidth and outHeight at -1, which falls into the
        // no-scaling case.
        if (bw <= ww && bh <= hh) { // 图片在显示范围内时不缩放
            ratio = 1f;
        } else if (bw - ww > bh - hh) { // 以超出更多的一边为基准
            ratio = (float) bw / ww;
        } else {
            ratio = (float) bh / hh;
        }

        // Only ratios in (1.1, 2] and (2.1, 4] snap to powers of two. Others are just rounded up
        // by ceil, e.g. 1.05 becomes 2, 2.05 becomes 3 and 5.3 becomes 6. The decoder rounds such
        // values down to a power of two.
        if (ratio > 1.1 && ratio <= 2) {
            ratio = 2; // 2的n次方对应的分辨率系数
        } else if (ratio > 2.1 && ratio <= 4) {
            ratio = 4;
        }
        opt.inSampleSize = (int) Math.ceil(ratio); // 最终的系数值
        return opt.inSampleSize;
    }

    /**
     * 按指定宽高获取缩放倍数(2的n次方，最多16)
     */
    public static int zoomBitmap(int width, int height, BitmapFactory.Options opt) {
        int bw = opt.outWidth; // 原始图片对应的宽高
        int bh = opt.outHeight;

        float ratio;
        // Past this point the ratio is always above 1, because the chosen side is the one that
        // exceeds its limit.
        if (bw <= width && bh <= height) { // 图片在指定范围内时不缩放
            ratio = 1f;
        } else if (bw - width > bh - height) { // 以超出更多的一边为基准
            ratio = (float) bw / width;
        } else {
            ratio = (float) bh / height;
        }

        // Snaps to 2, 4, 8 or 16, e.g. 4000x3000 into 1000x1000 gives 4000/1000 = 4.0, so 4.
        // Ratios above 16 are only truncated, so 20.7 returns 20.
        if (ratio > 1.0 && ratio <= 2.0) {
            ratio = 2; // 2的n次方对应的分辨率系数
        } else if ((ratio > 2.0) && (ratio <= 4.0)) {
            ratio = 4;
        } else if (ratio > 4.0 && ratio <= 8.0) {
            ratio = 8;
        } else if ((ratio > 8.0) && (ratio <= 16)) {
            ratio = 16;
        }
        return (int) ratio; // 最终的系数值
    }

    /**
     * 按指定宽高等比缩放读取图片
     */
    public static Bitmap createBitmap(String path, int w, int h) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 只读取图片宽高，不解析图片
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;

            // 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            double ratio = 0;
            int nw = width;
            int nh = height;
            // 如果在指定范围内
            if (width >= w && height >= h) {
                if (width > height) {
                    // 如果图片宽度比高度大,以宽度为基准
                    ratio = (double) width / w;
                    nw = w;
                    nh = (int) (height / ratio);
                } else {
                    // 如果图片高度比宽度大，以高度为基准
                    ratio = (double) height / h;
                    nh = h;
                    nw = (int) (width / ratio);
                }
            } // end of if
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // 设置采样率
            newOpts.inSampleSize = (int) ratio + 1;
            // inSampleSize = 2表示图片宽高都为原来的二分之一，设为3则为三分之一，以此类推
            newOpts.inJustDecodeBounds = false;
            // 设置大小，这个一般是不准确的，是以inSampleSize的为准
            newOpts.outHeight = nh;
            // outWidth and outHeight are output fields that decoding overwrites, so only
            // inSampleSize sets the result size.
            newOpts.outWidth = nw;
            // 最后重新读入图片
            bitmap = BitmapFactory.decodeFile(path, newOpts);
        } catch (Exception ex) {
            // 解析失败时返回null
        } // end of try catch
        return bitmap;
    }

    /**
     * 存储bitmap到新的本地路径-选定了存储的质量
     */
    public static String saveBitmapToLocal(Context tx, Bitmap bitmap, int quality) {
        // The path comes from CFileTool with a null argument, and the image is written in JPEG
        // format whatever its name.
        String path = CFileTool.getNewSaveLocalPath(tx, null);
        boolean checkIsSave = saveBitmapToLocal(bitmap, path, quality);
        // Callers can therefore test the return value against null instead of checking for a file.
        if (!checkIsSave) path = null; // 保存失败时返回null
        return path;
    }

    /**
     * 指定位置存储bitmap-选定了存储的质量
     * 
     * @param bitmap
     *            图片资源
     * @param path
     *            文件路径
     * @param quality
     *            图片质量
     * @return 是否保存成功
     */
    public static boolean saveBitmapToLocal(final Bitmap bitmap, String path, int quality) {
        // True once compress, flush and close run without an IOException. JPEG output drops any
        // alpha channel.
        boolean checkIsSave = false;
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            // 图片数据输出-刷新到硬盘里面-关闭数据流
            checkIsSave = true; // true保存成功
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return checkIsSave;
    }

}
