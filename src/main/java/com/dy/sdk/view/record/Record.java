/*
 * Holds a recording's file path and its length in milliseconds, both fixed at construction, and
 * can remove the file.
 */
package com.dy.sdk.view.record;

import java.io.File;

/**
 * 一条录音：文件路径和时长（毫秒）
 */
public class Record {

    private String recordPath;
    private long duration;

    public Record(String recordPath, long duration) {
        this.recordPath = recordPath;
        this.duration = duration;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * 删除录音文件
     */
    public void delete() {
        // A null path does nothing.
        if (recordPath != null) {
            new File(recordPath).delete();
        }
    }
}
