/*
 * Preview state of one stored file. The server's status and type strings are compared against
 * fixed constants, so callers branch on booleans rather than raw text. For documents, docPics
 * holds the page images, and for audio and video, mediaUrl holds the stream. getFileSize turns the
 * raw byte count into a short label.
 */
package com.dy.sdk.bean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 文件信息（预览用）：转码状态 status，文件类型 type，文档的页图 docPics，音视频地址 mediaUrl，大小 size（字节）
 */
public class FileInfo {

    /**
     * Status is one of these three. If the status is null or unknown, all three isX checks return
     * false.
     */
    public static final String STATUS_DONE = "done";
    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_ERROR = "error";

    /**
     * Type values. A null or unrecognised type makes every isXType return false.
     */
    public static final String TYPE_DOC = "doc";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MEDIA = "media";

    private String fid;
    private String token;
    private String status;
    private String type;
    private ArrayList<String> docPics;
    private String mediaUrl;
    /**
     * Raw byte count, formatted only by getFileSize.
     */
    private long size;
    /**
     * 该文件是否可以转码
     */
    private boolean supportChangeCode;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isDone() {
        // The constant goes on the left of equals, so a null status gives false instead of an
        // exception.
        return STATUS_DONE.equals(status);
    }

    public boolean isRunning() {
        return STATUS_RUNNING.equals(status);
    }

    public boolean isError() {
        return STATUS_ERROR.equals(status);
    }

    public boolean isDocType() {
        return TYPE_DOC.equals(type);
    }

    public boolean isVideoType() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isMediaType() {
        return TYPE_MEDIA.equals(type);
    }

    public boolean isSupportChangeCode() {
        return supportChangeCode;
    }

    public ArrayList<String> getDocPics() {
        return docPics;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * 可读的大小，如 "512B"、"1.5KB"、"2.0MB"
     */
    public String getFileSize() {
        // Worked: 512 gives "512B"; 1536 gives 1536/1024 = "1.5KB"; 2097152 gives "2.0MB". The
        // decimal separator follows the default locale, so some locales print "1,5KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fMB", size / 1024f / 1024f);
        }
        // A size of 1073741824 or more lands here; for example, 1610612736 gives "1.5GB".
        return String.format(Locale.getDefault(), "%.1fGB", size / 1024f / 1024f / 1024f);
    }
}
