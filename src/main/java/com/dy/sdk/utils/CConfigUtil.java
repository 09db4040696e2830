/*
 * Builds server URLs from values read out of the application's manifest meta-data. Every lookup
 * goes through getMetaData, which asks the PackageManager again on each call. getMetaString turns
 * a missing bundle or a missing key into "". Methods without a Context argument use H.CTX. The URL
 * builders join the akxUrl base and a path directly, so a missing akxUrl yields a bare path such
 * as "/usr/api/fileInfo".
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import org.cny.awf.net.http.H;

/**
 * 服务器地址，取自应用 manifest 的 meta-data：
 * "akxUrl" 后台地址（无结尾 "/"），"course"/"appraise" 课程与评价服务器（以 "/" 结尾），
 * "rcpHost" 请求里的 host 参数，"SRREL" 发布环境（"aikexue" 为正式），"isAutoDownloadApp"。
 */
public class CConfigUtil {

    /**
     * Returns null if the package can't be found or the manifest has no meta-data at all.
     */
    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getMetaString(Context context, String key) {
        Bundle data = getMetaData(context);
        // Any value type becomes text through String.valueOf, so an integer 8080 gives "8080".
        // Absence gives "", never null.
        Object value = data == null ? null : data.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * meta-data 中 key 的值，没有时为 ""
     */
    public static String getAddress(String key) {
        return getMetaString(H.CTX, key);
    }

    private static String getBaseUrl() {
        return getAddress("akxUrl");
    }

    /**
     * 视频的临时访问凭证（STS）
     */
    public static String getVideoSTS(String fid, String token) {
        // With base B this gives "B/usr/api/videoSts?fid=F&token=T".
        return getBaseUrl() + "/usr/api/videoSts?fid=" + fid + "&token=" + token;
    }

    /**
     * 文件地址，已带参数，调用方可继续追加 "&..."
     */
    public static String getFileLoadUrl(String token, String fid) {
        return getBaseUrl() + "/usr/api/dload?fid=" + fid + "&token=" + token;
    }

    /**
     * 文件下载地址，dl 为 1 时作为附件下载
     */
    public static String getFileDownLoadUrl(String token, String fid, int dl) {
        // For example, dl 1 gives the dload URL ending in "&dl=1".
        return getFileLoadUrl(token, fid) + "&dl=" + dl;
    }

    /**
     * 文件信息，参数 fid 或 pub 由调用方加上
     */
    public static String getFileInfoUrl() {
        return getBaseUrl() + "/usr/api/fileInfo";
    }

    /**
     * 举报，listId 为 JSON 或 null，content 为举报理由
     */
    public static String getReportUrl(String token, String type, String tID, String listId, String content) {
        // Only content, and listId below, go through Uri.encode. The other parameters are appended
        // as given.
        String url = getBaseUrl() + "/usr/api/report?token=" + token + "&type=" + type + "&tid=" + tID
                + "&content=" + Uri.encode(content);
        // A null listId leaves the parameter out entirely.
        if (listId != null) {
            url += "&listId=" + Uri.encode(listId);
        }
        return url;
    }

    public static String getCreateDiscussUrl(String token) {
        // host comes from the rcpHost meta-data on every call. If it is absent, the URL ends in
        // "&host=".
        return getBaseUrl() + "/usr/api/createDiscuss?token=" + token + "&host=" + getRcpHost();
    }

    public static String getRcpHost() {
        return getAddress("rcpHost");
    }

    /**
     * 课程服务器地址，没有配置时为 ""
     */
    public static String getCourse(Context context) {
        // Uses the given context rather than H.CTX.
        return getMetaString(context, "course");
    }

    /**
     * 评价服务器地址，没有配置时为 ""
     */
    public static String getAppraise(Context context) {
        return getMetaString(context, "appraise");
    }

    public static String getSRRELAddr() {
        return getAddress("SRREL");
    }

    public static boolean isSrrelAikeXue() {
        // Exact, case-sensitive match. A missing SRREL gives "" and so false.
        return "aikexue".equals(getSRRELAddr());
    }

    public static boolean getIsAutoDownloadApp() {
        Bundle data = getMetaData(H.CTX);
        // Read with getBoolean, so a missing key, a non-boolean value or missing meta-data all
        // give false.
        return data != null && data.getBoolean("isAutoDownloadApp", false);
    }
}
