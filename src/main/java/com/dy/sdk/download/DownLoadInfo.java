/*
 * Serializable holder for one download row, with a getter and setter per column and no logic of
 * its own. Values are stored as given, with no range checks. Every field is a primitive or a
 * String, so the whole record serializes, for example into an Intent or a Bundle.
 */
package com.dy.sdk.download;

import java.io.Serializable;

/**
 * 一条下载记录（表 download 的一行）。status：1 下载中，2 暂停，3 完成；progress 为 0..1 的小数字符串。
 */
public class DownLoadInfo implements Serializable {

    /**
     * The row's own numeric key, kept apart from the string downLoadId.
     */
    private long _id;
    private String downLoadId;
    private String userId;
    private String title;
    private String content;
    private long time;
    private int type;
    /**
     * By the class comment, 1 is downloading, 2 paused and 3 finished. setStatus accepts any int.
     */
    private int status;
    /**
     * Held as text, a fraction from 0 to 1 such as "0.5" for half done, so readers must parse it
     * before doing arithmetic.
     */
    private String progress;
    private String url;
    private String localUrl;
    private long size;
    /**
     * An int rather than a boolean. The class itself gives its values no meaning.
     */
    private int isShowOnUi;
    private String other;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getDownLoadId() {
        return downLoadId;
    }

    public void setDownLoadId(String downLoadId) {
        this.downLoadId = downLoadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getIsShowOnUi() {
        return isShowOnUi;
    }

    public void setIsShowOnUi(int isShowOnUi) {
        this.isShowOnUi = isShowOnUi;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
