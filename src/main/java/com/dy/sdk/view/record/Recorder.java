/*
 * Contract for an audio recorder: choose an output directory, prepare, poll amplitude, stop, and
 * report start or failure through the listener.
 */
package com.dy.sdk.view.record;

public interface Recorder {
    void setDirectory(String directory);

    String getFilePath();

    void prepare();

    void stop();

    int getAmplitude();

    int getVoiceLevel(int maxLevel);

    void setOnRecordListener(OnInternalRecordListener onRecordListener);

    void deleteOldFile();

    interface OnInternalRecordListener {
        void onStart();

        void onError(Throwable e);
    }
}
