/*
 * Live-streaming helpers. They check for the streaming native library in the app's private storage
 * and copy asset trees to disk. They also define the broadcast action, extra keys and live-state
 * type codes, and build request URLs for live info and teacher evaluations. The two server base
 * addresses are resolved lazily through the static context H.CTX and cached in the public static
 * fields COURSERV and APPRAISERV. Resolution tries, in order, the cached value, CConfigUtil, then
 * the manifest meta-data; if none yields one, it shows a toast and returns an empty string.
 */
package com.dy.sdk.rtmp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.cny.awf.net.http.H;

/**
 * 直播处理工具
 */
@SuppressWarnings("all")
public class RtmpLiveUtil {

    /**
     * Passed to Context.getDir, which creates the directory if needed and prefixes the name with
     * "app_".
     */
    private static final String CORE_DIR = "libs";

    /**
     * Cached base addresses, empty until resolved. Any value of length 0 or 1 counts as unset, so
     * it is looked up again.
     */
    public static String COURSERV = ""; // 课程内容的服务器地址
    public static String APPRAISERV = ""; // 拉取老师评价地址

    /**
     * 判断相关的so文件是否存在且不为空
     */
    public static boolean haveCrossWalk(Context context) {
        boolean isExists = false;

        File dir = context.getDir(CORE_DIR, Context.MODE_PRIVATE);
        String abi = "armeabi";
        File libPath = new File(dir.getAbsolutePath() + File.separator + abi);
        // The ABI subdirectory is created even by this check, so calling it has a side effect on
        // disk.
        if (!libPath.exists()) {
            libPath.mkdirs();
        }
        String entry_lib = libPath.getAbsolutePath() + File.separator + "libtxrtmpsdk.so";
        File entry_file = new File(entry_lib);
        // A zero-length file counts as absent, so an empty leftover file returns false.
        isExists = entry_file.exists() && entry_file.length() > 0L;

        return isExists;
    }

    public static void getRtmpLiveSoFile(Context context) {
    }

    /**
     * 从Asset中递归复制文件或目录到指定路径
     */
    public static void copyFilesFromAssets(Context context, String oldPath, String newPath) {
        try {
            // A non-empty listing means oldPath is an asset directory. An empty one is treated as
            // a file path and opened, which fails for a missing path or an empty directory.
            String[] fileNames = context.getAssets().list(oldPath);
            if (fileNames.length > 0) {
                // 如果是目录
                File file = new File(newPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    // Asset paths use "/" as separator, and the output tree mirrors the asset tree
                    // under newPath.
                    copyFilesFromAssets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {
                // 如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so callers get no signal and a partial copy may
            // remain on disk.
            e.printStackTrace();
        }
    }

    /**
     * Broadcast action plus extra keys. The type extra carries one of the codes 1 to 7 below, from
     * creation to deletion of the live room.
     */
    public static final String BROADCAST_LIVE_ACTION = "ON_TV"; // 通道广播
    public static final String BROADCAST_LIVE_KEY_ID = "id"; // id通道关键词
    public static final String BROADCAST_LIVE_KEY_TYPE = "type"; // type类型
    public static final int BROADCAST_TYPE_CREATE = 1; // 直播创建广播
    public static final int BROADCAST_TYPE_WAIT_COMING = 2; // 等待上课
    public static final int BROADCAST_TYPE_LIVING = 3; // 正在直播
    public static final int BROADCAST_TYPE_PAUSE = 4; // 直播暂停
    public static final int BROADCAST_TYPE_FINISHED = 5; // 直播完成
    public static final int BROADCAST_TYPE_DISABLE = 6; // 直播被取消了
    public static final int BROADCAST_TYPE_DELETE = 7; // 直播间被删除


    // ##----------------------老师评价的拉取链接--------------------------##

    /**
     * 老师评论的链接内容
     */
    public static String getAppraiseInfoURL(String courseToken, String compareId) {
        // The base address is concatenated directly with "usr/api/...", so it must end in "/".
        // Token and id are appended as given, giving base +
        // "usr/api/searchComment?token=T&targetId=C".
        return RtmpLiveUtil.getAppraiseAddr() + "usr/api/searchComment?token=" + courseToken + "&targetId=" + compareId;
    }

    // ##----------------------课程直播信息的获取--------------------------##

    /**
     * 获取课程直播信息的链接
     */
    public static String getCourseLiveInfoURL(String courseToken, String courseLcid) {
        // Also adds the host from CConfigUtil.getRcpHost and a fixed source=ANDROID. An unresolved
        // base yields a relative "usr/api/..." string.
        return RtmpLiveUtil.getCourseAddr() + "usr/api/getAttendeeLiveUrl?lcid=" + courseLcid + "&host=" + CConfigUtil.getRcpHost() + "&source=ANDROID&token=" + courseToken;
    }

    // ##----------------------服务器地址--------------------------##

    /**
     * 课程内容的服务器地址
     */
    public static String getCourseAddr() {
        String addr = "";
        // A cached value is returned without touching H.CTX. Otherwise H.CTX must already be set.
        if (COURSERV.length() > 1) {
            addr = COURSERV;
        } else {
            // 依次从配置和meta-data中取服务器的地址，如果取不到就提示字符串|取到了服务器赋值内容
            addr = CConfigUtil.getCourse(H.CTX);
            // A non-empty configured address wins and is cached, so meta-data is read only when
            // config is empty.
            if (!addr.equals("")) {
                COURSERV = addr;
            } else {
                try {
                    PackageManager pm = H.CTX.getPackageManager();
                    // If the manifest has no meta-data bundle, the exception is caught and addr
                    // keeps the empty config value. A missing "course" key gives null instead.
                    ApplicationInfo info = pm.getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
                    addr = info.metaData.getString("course");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Nothing is cached on failure, so every later call repeats the lookup and shows
                // the toast again.
                if (addr == null || "".equals(addr)) {
                    CToastUtil.toastShort(H.CTX, "请配置服务器地址");
                    addr = "";
                } else {
                    COURSERV = addr;
                }
            }
        }

        return addr;
    }

    /**
     * 拉取老师评价地址
     */
    public static String getAppraiseAddr() {
        String addr = "";
        if (APPRAISERV.length() > 1) {
            addr = APPRAISERV;
        } else {
            // 依次从配置和meta-data中取服务器的地址，如果取不到就提示字符串|取到了服务器赋值内容
            addr = CConfigUtil.getAppraise(H.CTX);
            if (!addr.equals("")) {
                APPRAISERV = addr;
            } else {
                try {
                    PackageManager pm = H.CTX.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(H.CTX.getPackageName(), PackageManager.GET_META_DATA);
                    addr = info.metaData.getString("appraise");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (addr == null || "".equals(addr)) {
                    CToastUtil.toastShort(H.CTX, "请配置服务器地址");
                    addr = "";
                } else {
                    APPRAISERV = addr;
                }
            }
        }

        return addr;
    }

}
