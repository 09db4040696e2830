/*
 * Serializable record of one picked photo or video, passed between the picker grid and the
 * activities inside intent extras. It does not override equals, so lists and tag lookups match
 * Photo objects by identity, and a copy read back from an intent is a different object from the
 * one sent.
 */
package com.dy.photopicker.model;

import java.io.Serializable;

/**
 * 一张照片或一段视频：本地路径、大小、视频缩略图与时长、旋转角度；isNull 表示只有地址（网络图片）没有本地文件
 */
public class Photo implements Serializable {

    private String dataPath;
    private long size;
    private boolean isVideo;
    private String thumbnail;
    /**
     * Video length in milliseconds; PickPhotoView divides it by 1000 before showing minutes and
     * seconds.
     */
    private long duration;
    /**
     * Rotation in degrees, applied after decoding; 0 means none.
     */
    private int orientation;
    private boolean isNull;

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }
}
