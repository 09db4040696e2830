/*
 * Stages of the recording views, from idle through playback to deletion.
 */
package com.dy.sdk.view.record;

public enum RecordState {
    IDLE,
    PREPARE,
    RECORDING,
    PLAY,
    DELETE
}
