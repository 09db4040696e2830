package com.dy.sdk.view.record;

/**
 * RecorderView的录音事件
 */
public interface OnInnerRecordListener {
    /**
     * 开始计时录音
     */
    void onStartRecord();

    /**
     * 录音结束且时长足够，可以播放
     */
    void onPlayRecord(Record record);

    /**
     * 录音被取消
     */
    void onCancelRecord(Record record);

    /**
     * 录音时间太短
     */
    void onTooShortRecord(Record record);

    /**
     * 录音停止，界面回到初始状态
     */
    void onResetRecord();
}
