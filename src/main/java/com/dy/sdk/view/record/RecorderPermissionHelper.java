/*
 * Offers two ways to learn whether audio can be recorded. checkPermission asks the runtime for
 * RECORD_AUDIO. If the permission is missing, it starts a request and returns false at once, so
 * the answer reaches the activity later under request code 0x21. checkRecordPermission instead
 * probes the microphone by opening an AudioRecord, starting it and reading one buffer. It caches a
 * success in a static flag until resetRecordPermission clears it.
 */
package com.dy.sdk.view.record;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class RecorderPermissionHelper {
    private static final int REQUEST_RECORD = 0x21;
    private static String[] PERMISSIONS_RECORD = {Manifest.permission.RECORD_AUDIO};

    public static final int STATE_RECORDING = 0x00;
    public static final int STATE_SUCCESS = 0x01;
    /**
     * Codes returned by getRecordState; only STATE_SUCCESS counts as having permission.
     */
    public static final int STATE_NO_PERMISSION = -0x01;

    public static final String TAG = "TAG_PERMISSION";

    public static boolean checkPermission(final Activity activity) {

        boolean hasPermission = true;

        // 检查是否具有录音权限
        int micPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (micPermission != PackageManager.PERMISSION_GRANTED) {
            // Returns false even if the user goes on to grant it, because the request completes
            // asynchronously.
            requestRecordPermission(activity);
            hasPermission = false;
        }
        return hasPermission;
    }


    /**
     * 申请录音权限
     */
    private static void requestRecordPermission(final Activity activity) {
        // When a rationale is due, a dialog comes first and only its confirm button sends the
        // request; its cancel button just closes it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
            new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                    .setTitle("提示")
                    .setMessage("是否开启应用的录音权限？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_RECORD, REQUEST_RECORD);
                }
            }).show();

        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_RECORD, REQUEST_RECORD);
        }

    }


    /**
     * Shared by every caller; once true it stays true without probing again until
     * resetRecordPermission.
     */
    public static boolean hasRecordPermission = false;

    /**
     * 检测是否有录音权限
     */
    public static boolean checkRecordPermission() {

        if (!hasRecordPermission) {
            int recordState = getRecordState();
            // 录音状态为成功
            if (recordState == RecorderPermissionHelper.STATE_SUCCESS) {
                hasRecordPermission = true;
            }
        }
        return hasRecordPermission;

    }

    /**
     * 重置状态
     */
    public static void resetRecordPermission() {
        hasRecordPermission = false;
    }

    /**
     * 得到录音的状态
     */
    private static int getRecordState() {
        // Probes at 44100 Hz, mono, 16-bit PCM, with a buffer 100 times the minimum size, and
        // reads one minimum-sized block.
        int minBuffer = 0;
        int state = -1;

        minBuffer = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] point = new short[minBuffer];
        int readSize = 0;


        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, (minBuffer * 100));

            // Any exception from creating or starting the recorder is taken as no permission.
            audioRecord.startRecording();// 检测是否可以进入初始化状态
        } catch (Exception e) {
            Log.e(TAG, "catch, 捕捉到异常, 无录音权限, e = " + e.getMessage());

            if (audioRecord != null) {
                audioRecord.release();
                Log.i(TAG, "catch, 返回对象非空,释放资源");
            } else {
                Log.i(TAG, "catch, 返回对象非空");
            }
            return STATE_NO_PERMISSION;
        }


        // Started without throwing but not recording: STATE_RECORDING is returned, which
        // checkRecordPermission does not count as success.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // 检测是否在录音中
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                Log.e(TAG, "无法启动录音, 无法录音");
            }
            state = STATE_RECORDING;
        } else {
            // 检测是否可以获取录音结果
            readSize = audioRecord.read(point, 0, point.length);
            // Zero or a negative result from read counts as no permission; only a positive count
            // yields STATE_SUCCESS. Both paths stop and release the recorder before returning.
            if (readSize <= 0) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                Log.e(TAG, "没有获取到录音数据，无录音权限");
                state = STATE_NO_PERMISSION;
            } else {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                Log.i(TAG, "获取到录音数据, 有录音权限");
                state = STATE_SUCCESS;
            }
        }
        return state;
    }

}
